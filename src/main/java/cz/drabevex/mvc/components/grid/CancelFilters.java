/*
 * Grid handler for the cancelFilters tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class CancelFilters extends TagElement {

	public CancelFilters() {
		super("cancelFilters");
	}
}
