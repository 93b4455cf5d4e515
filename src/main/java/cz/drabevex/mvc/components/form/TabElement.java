/*
 * Handler for the tab tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class TabElement extends TagElement {

	public TabElement() {
		super("tab");
	}
}
