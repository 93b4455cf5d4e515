/*
 * Handler for the popupWin tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class PopupWinElement extends TagElement {

	public PopupWinElement() {
		super("popupWin");
	}
}
