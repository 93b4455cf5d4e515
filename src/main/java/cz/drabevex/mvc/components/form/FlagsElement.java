/*
 * Handler for the flags tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class FlagsElement extends TagElement {

	public FlagsElement() {
		super("flags");
	}
}
