/*
 * Handler for the section tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class SectionElement extends TagElement {

	public SectionElement() {
		super("section");
	}
}
