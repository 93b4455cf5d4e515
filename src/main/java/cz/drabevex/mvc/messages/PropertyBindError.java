/*
 * Error message tied to one property, the kind hasFieldErrors looks for.
 */
package cz.drabevex.mvc.messages;

/**
 * Error of one property.
 */
public class PropertyBindError extends Message {

	public PropertyBindError(String property, String key, Object... args) {
		super(ERROR, property, key, args);
	}
}
