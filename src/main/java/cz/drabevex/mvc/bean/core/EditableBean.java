package cz.drabevex.mvc.bean.core;

/**
 * A bean that knows whether it was changed.
 */
public interface EditableBean {

	void touch();

	void untouch();

	/**
	 * Reports whether the bean counts as changed since untouch.
	 */
	boolean dirty();
}
