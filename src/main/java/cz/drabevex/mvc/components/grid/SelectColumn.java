/*
 * Grid handler for the selectColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class SelectColumn extends TagElement {

	public SelectColumn() {
		super("selectColumn");
	}
}
