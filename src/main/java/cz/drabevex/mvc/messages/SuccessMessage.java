/*
 * Success message with no property; DwrSupport drops it when info messages are off.
 */
package cz.drabevex.mvc.messages;

public class SuccessMessage extends Message {

	public SuccessMessage(String key, Object... args) {
		super(SUCCESS, null, key, args);
	}
}
