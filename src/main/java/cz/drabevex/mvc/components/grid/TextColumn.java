/*
 * Grid handler for the textColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class TextColumn extends TagElement {

	public TextColumn() {
		super("textColumn");
	}
}
