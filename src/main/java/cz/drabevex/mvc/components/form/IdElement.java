/*
 * Handler for the id tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class IdElement extends TagElement {

	public IdElement() {
		super("id");
	}
}
