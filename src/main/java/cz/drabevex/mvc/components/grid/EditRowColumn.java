/*
 * Grid handler for the editRowColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class EditRowColumn extends TagElement {

	public EditRowColumn() {
		super("editRowColumn");
	}
}
