/*
 * Exposes a bean's primary key, of a type the implementer picks.
 */
package cz.drabevex.mvc.bean.core;

public interface BeanWithId<PK> {

	PK getId();
}
