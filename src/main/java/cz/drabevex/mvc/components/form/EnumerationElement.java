/*
 * Handler for the enumeration tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class EnumerationElement extends TagElement {

	public EnumerationElement() {
		super("enumeration");
	}
}
