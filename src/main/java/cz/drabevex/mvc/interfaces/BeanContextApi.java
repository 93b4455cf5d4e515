/*
 * Form context as its bean actions and callbacks see it: the bean, its population, validation and
 * create, copy, save and delete steps.
 */
package cz.drabevex.mvc.interfaces;

import cz.drabevex.mvc.messages.Messages;

public interface BeanContextApi<B> extends PageContextApi {

	B getBean();

	void populate(B bean);

	Messages invokeValidator();

	void invokeCreateMethod();

	void invokeCopyMethod();

	void invokeSaveMethod();

	void invokeDeleteMethod();

	void addSaveSuccessMessage();

	void addDeleteSuccessMessage();
}
