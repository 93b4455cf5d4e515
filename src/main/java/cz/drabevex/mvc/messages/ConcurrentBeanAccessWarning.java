package cz.drabevex.mvc.messages;

/**
 * Another user edits the same bean.
 */
public class ConcurrentBeanAccessWarning extends WarningMessage {

	public ConcurrentBeanAccessWarning(String userName) {
		// The other user's name is the message argument.
		super("warning.concurrent.access", userName);
	}
}
