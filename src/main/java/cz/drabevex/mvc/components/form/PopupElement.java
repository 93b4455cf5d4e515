/*
 * Handler for the popup tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class PopupElement extends TagElement {

	public PopupElement() {
		super("popup");
	}
}
