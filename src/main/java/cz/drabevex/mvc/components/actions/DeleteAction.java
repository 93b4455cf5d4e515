/*
 * Delete button action: process runs the context's delete method, then adds the delete success
 * message.
 */
package cz.drabevex.mvc.components.actions;

import cz.drabevex.mvc.interfaces.BeanAction;
import cz.drabevex.mvc.interfaces.BeanContextApi;
import cz.drabevex.mvc.messages.Messages;

/**
 * Deletes the bean.
 */
public class DeleteAction extends ActionElement implements BeanAction<Object> {

	public DeleteAction() {
		super("delete");
	}

	public boolean process(BeanContextApi<Object> context, Object bean, String[] params, Messages messages) {
		// The message is added only after this returns, so a thrown delete skips it.
		context.invokeDeleteMethod();
		context.addDeleteSuccessMessage();
		return true;
	}
}
