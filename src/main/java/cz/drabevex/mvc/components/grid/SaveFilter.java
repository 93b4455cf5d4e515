/*
 * Grid handler for the saveFilter tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class SaveFilter extends TagElement {

	public SaveFilter() {
		super("saveFilter");
	}
}
