package cz.drabevex.mvc.validation;

import cz.drabevex.mvc.messages.Message;

/**
 * Validates one property value sent by the browser.
 */
public interface FieldValidator<B> {

	/**
	 * @return the error, null when the value is valid
	 */
	Message validate(B bean, String property, String value);
}
