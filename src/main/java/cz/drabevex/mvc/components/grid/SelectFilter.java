/*
 * Grid handler for the selectFilter tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class SelectFilter extends TagElement {

	public SelectFilter() {
		super("selectFilter");
	}
}
