/*
 * Acts as both validator callback and bean action: validate returns the messages from the
 * context's validator, and process saves through the context and then adds the save success
 * message.
 */
package cz.drabevex.mvc.components.actions;

import cz.drabevex.mvc.interfaces.BeanAction;
import cz.drabevex.mvc.interfaces.BeanContextApi;
import cz.drabevex.mvc.interfaces.SynchronizedAction;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.validation.BeanValidatorCallback;

/**
 * Validates and saves the bean; one save at a time.
 */
public class SaveAction extends ActionElement implements BeanAction<Object>, BeanValidatorCallback<Object>, SynchronizedAction {

	public SaveAction() {
		super("save");
	}

	public Messages validate(BeanContextApi<Object> context, Object bean) {
		return context.invokeValidator();
	}

	public boolean process(BeanContextApi<Object> context, Object bean, String[] params, Messages messages) {
		// A save that throws stops before the success message is added.
		context.invokeSaveMethod();
		context.addSaveSuccessMessage();
		return true;
	}
}
