/*
 * Handler for the select tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class SelectElement extends TagElement {

	public SelectElement() {
		super("select");
	}
}
