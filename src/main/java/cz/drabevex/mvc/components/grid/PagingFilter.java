/*
 * Grid handler for the pagingFilter tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class PagingFilter extends TagElement {

	public PagingFilter() {
		super("pagingFilter");
	}
}
