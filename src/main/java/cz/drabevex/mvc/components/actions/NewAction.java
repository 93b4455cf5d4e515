/*
 * New button action: process has the context run its create method and always returns true,
 * ignoring the bean, parameters and messages.
 */
package cz.drabevex.mvc.components.actions;

import cz.drabevex.mvc.interfaces.BeanAction;
import cz.drabevex.mvc.interfaces.BeanContextApi;
import cz.drabevex.mvc.messages.Messages;

/**
 * Creates a new bean.
 */
public class NewAction extends ActionElement implements BeanAction<Object> {

	public NewAction() {
		super("new");
	}

	public boolean process(BeanContextApi<Object> context, Object bean, String[] params, Messages messages) {
		context.invokeCreateMethod();
		return true;
	}
}
