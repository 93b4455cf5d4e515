/*
 * Handler for the tabGroup tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class TabGroupElement extends TagElement {

	public TabGroupElement() {
		super("tabGroup");
	}
}
