/*
 * Handler for the enumTable tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class EnumTableElement extends TagElement {

	public EnumTableElement() {
		super("enumTable");
	}
}
