/*
 * Handler for the entryTableGrid tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class EntryTableGridElement extends TagElement {

	public EntryTableGridElement() {
		super("entryTableGrid");
	}
}
