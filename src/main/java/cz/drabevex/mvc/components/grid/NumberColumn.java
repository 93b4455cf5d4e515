/*
 * Grid handler for the numberColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class NumberColumn extends TagElement {

	public NumberColumn() {
		super("numberColumn");
	}
}
