package cz.drabevex.mvc.components.actions;

/**
 * Button handled in the browser by the context's remote methods.
 */
public class ClearAction extends ActionElement {

	/**
	 * "clear" is both the tag name and the action name.
	 */
	public ClearAction() {
		super("clear");
	}
}
