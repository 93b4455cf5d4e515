/*
 * Warning message with no property, the base of the concurrent-edit warnings.
 */
package cz.drabevex.mvc.messages;

public class WarningMessage extends Message {

	public WarningMessage(String key, Object... args) {
		super(WARNING, null, key, args);
	}
}
