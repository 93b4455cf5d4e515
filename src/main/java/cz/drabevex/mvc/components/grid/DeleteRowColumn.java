/*
 * Grid handler for the deleteRowColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class DeleteRowColumn extends TagElement {

	public DeleteRowColumn() {
		super("deleteRowColumn");
	}
}
