/*
 * Grid handler for the hiddenColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class HiddenColumn extends TagElement {

	public HiddenColumn() {
		super("hiddenColumn");
	}
}
