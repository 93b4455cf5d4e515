/*
 * Copy button action: process has the bean context run its copy method and always returns true.
 */
package cz.drabevex.mvc.components.actions;

import cz.drabevex.mvc.interfaces.BeanAction;
import cz.drabevex.mvc.interfaces.BeanContextApi;
import cz.drabevex.mvc.messages.Messages;

/**
 * Replaces the bean with its new, unsaved copy.
 */
public class CopyAction extends ActionElement implements BeanAction<Object> {

	public CopyAction() {
		super("copy");
	}

	/**
	 * The bean, parameters and messages go unused here.
	 */
	public boolean process(BeanContextApi<Object> context, Object bean, String[] params, Messages messages) {
		context.invokeCopyMethod();
		return true;
	}
}
