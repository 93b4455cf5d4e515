package cz.drabevex.mvc.validation;

import cz.drabevex.mvc.interfaces.BeanContextApi;
import cz.drabevex.mvc.messages.Messages;

/**
 * Validates all properties of a bean.
 */
public interface BeanValidator<B> {

	/**
	 * Validates the root bean. validateBean lets a nested bean add errors under a property path
	 * prefix.
	 */
	Messages validate(BeanContextApi<B> context, B bean);

	/**
	 * Adds the errors of the object to messages, its properties named "prefix.property".
	 */
	void validateBean(String prefix, B object, Messages messages);
}
