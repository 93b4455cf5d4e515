/*
 * Grid handler for the dateColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class DateColumn extends TagElement {

	public DateColumn() {
		super("dateColumn");
	}
}
