/*
 * Grid handler for the dummyColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class DummyColumn extends TagElement {

	public DummyColumn() {
		super("dummyColumn");
	}
}
