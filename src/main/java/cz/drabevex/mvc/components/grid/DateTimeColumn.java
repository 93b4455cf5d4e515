/*
 * Grid handler for the dateTimeColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class DateTimeColumn extends TagElement {

	public DateTimeColumn() {
		super("dateTimeColumn");
	}
}
