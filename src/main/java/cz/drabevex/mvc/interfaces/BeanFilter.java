package cz.drabevex.mvc.interfaces;

import cz.drabevex.mvc.messages.Messages;

/**
 * Filter action of a list context, changing the list filter.
 *
 * @param <B> row type
 * @param <F> list filter type
 */
public interface BeanFilter<B, F> extends Action {

	/**
	 * init prepares the filter; process applies submitted properties.
	 */
	void init(ListContextApi<B> context, F filter);

	void process(ListContextApi<B> context, F filter, String[] properties, Messages messages);
}
