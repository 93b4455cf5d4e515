package cz.drabevex.mvc.interfaces;

import cz.drabevex.mvc.messages.Messages;

/**
 * Action of a list context.
 */
public interface ListAction<B> extends Action {

	/**
	 * @return true when the list must be loaded again
	 */
	boolean process(ListContextApi<B> context, String[] params, Messages messages);
}
