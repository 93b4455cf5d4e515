package cz.drabevex.mvc.components.actions;

/**
 * Button handled in the browser by the context's remote methods.
 */
public class ViewAction extends ActionElement {

	/**
	 * "view" is both the tag name and the action name.
	 */
	public ViewAction() {
		super("view");
	}
}
