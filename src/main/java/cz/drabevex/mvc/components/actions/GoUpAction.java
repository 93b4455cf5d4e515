package cz.drabevex.mvc.components.actions;

/**
 * Button handled in the browser by the context's remote methods.
 */
public class GoUpAction extends ActionElement {

	/**
	 * "goUp" is both the tag name and the action name.
	 */
	public GoUpAction() {
		super("goUp");
	}
}
