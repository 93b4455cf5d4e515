package cz.drabevex.mvc.components.actions;

/**
 * Button handled in the browser by the context's remote methods.
 */
public class PrevAction extends ActionElement {

	/**
	 * "prev" is both the tag name and the action name.
	 */
	public PrevAction() {
		super("prev");
	}
}
