/*
 * Grid handler for the dateFilter tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class DateFilter extends TagElement {

	public DateFilter() {
		super("dateFilter");
	}
}
