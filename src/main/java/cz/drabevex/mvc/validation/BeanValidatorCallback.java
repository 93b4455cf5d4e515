package cz.drabevex.mvc.validation;

import cz.drabevex.mvc.interfaces.BeanContextApi;
import cz.drabevex.mvc.interfaces.Component;
import cz.drabevex.mvc.messages.Messages;

/**
 * Validates the bean before an action or a property change.
 */
public interface BeanValidatorCallback<B> extends Component {

	/**
	 * Gets the bean's context as well as the bean, so checks may use context state.
	 */
	Messages validate(BeanContextApi<B> context, B bean);
}
