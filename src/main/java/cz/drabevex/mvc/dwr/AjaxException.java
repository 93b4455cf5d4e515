package cz.drabevex.mvc.dwr;

/**
 * Error returned to the browser; its message is a key of the message bundle.
 */
public class AjaxException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AjaxException(String messageKey) {
		super(messageKey);
	}

	/**
	 * With no message, the class name is used, e.g. "java.lang.NullPointerException". It is then
	 * not a bundle key.
	 */
	public AjaxException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName(), cause);
	}
}
