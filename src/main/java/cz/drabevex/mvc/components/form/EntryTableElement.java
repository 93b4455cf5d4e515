/*
 * Handler for the entryTable tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class EntryTableElement extends TagElement {

	public EntryTableElement() {
		super("entryTable");
	}
}
