package cz.drabevex.mvc.interfaces;

import cz.drabevex.mvc.messages.Messages;

/**
 * Called after a bean property was changed.
 */
public interface BeanCallback<B> extends Component {

	/**
	 * @return true when the bean must be rendered again
	 */
	boolean process(BeanContextApi<B> context, B bean, Messages messages);
}
