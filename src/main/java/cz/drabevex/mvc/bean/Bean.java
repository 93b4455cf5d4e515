/*
 * Base for beans keyed by an Integer id. filter walks the bean's property descriptors, writes null
 * through each setter outside the kept set, and returns the same instance.
 */
package cz.drabevex.mvc.bean;

import cz.drabevex.mvc.bean.core.BeanWithId;
import cz.drabevex.mvc.bean.core.ShrinkableBean;
import cz.drabevex.mvc.bean.core.SimpleBean;

import java.beans.PropertyDescriptor;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Bean with an Integer id; empty while the id is null or 0.
 */
public abstract class Bean implements SimpleBean, BeanWithId<Integer>, ShrinkableBean<Bean> {

	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public boolean empty() {
		return id == null || id.intValue() == 0;
	}

	public boolean notEmpty() {
		return !empty();
	}

	public Bean filter(Set<String> properties) {
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(this)) {
			// Primitive setters are skipped because a null argument cannot be unboxed. Read-only
			// properties such as class have no setter.
			if (pd.getWriteMethod() != null && !pd.getPropertyType().isPrimitive()
					&& !properties.contains(pd.getName())) {
				try {
					// The id is cleared too unless "id" is in the set, and empty() then returns
					// true.
					pd.getWriteMethod().invoke(this, new Object[] {null});
				} catch (Exception e) {
					// A failing setter stops the loop, and properties cleared before it stay null.
					throw new IllegalStateException("cannot clear property " + pd.getName(), e);
				}
			}
		}
		return this;
	}
}
