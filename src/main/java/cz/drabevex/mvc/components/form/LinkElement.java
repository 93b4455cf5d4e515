/*
 * Handler for the link tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class LinkElement extends TagElement {

	public LinkElement() {
		super("link");
	}
}
