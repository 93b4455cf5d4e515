/*
 * Grid handler for the searchFilter tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class SearchFilter extends TagElement {

	public SearchFilter() {
		super("searchFilter");
	}
}
