package cz.drabevex.mvc.interfaces;

import cz.drabevex.mvc.messages.Messages;

/**
 * Action of a bean (form) context.
 */
public interface BeanAction<B> extends Action {

	/**
	 * @return true when the bean must be rendered again
	 */
	boolean process(BeanContextApi<B> context, B bean, String[] params, Messages messages);
}
