package cz.drabevex.mvc.bean.core;

import java.util.Set;

/**
 * A bean that can drop the properties a screen does not need before it is sent.
 */
public interface ShrinkableBean<B> {

	/**
	 * Sets to null every writable, non-primitive property not in the set.
	 */
	B filter(Set<String> properties);
}
