/*
 * Grid handler for the loadFilter tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class LoadFilter extends TagElement {

	public LoadFilter() {
		super("loadFilter");
	}
}
