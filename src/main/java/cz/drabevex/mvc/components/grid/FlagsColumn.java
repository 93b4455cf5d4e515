/*
 * Grid handler for the flagsColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class FlagsColumn extends TagElement {

	public FlagsColumn() {
		super("flagsColumn");
	}
}
