package cz.drabevex.mvc.messages;

/**
 * A related bean was saved by another user.
 */
public class SimultaneousModificationWarning extends WarningMessage {

	public SimultaneousModificationWarning() {
		super("warning.simultaneous.modification");
	}
}
