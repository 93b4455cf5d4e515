/*
 * Grid handler for the deleteColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class DeleteColumn extends TagElement {

	public DeleteColumn() {
		super("deleteColumn");
	}
}
