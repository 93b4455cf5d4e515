/*
 * Grid handler for the textareaColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class TextareaColumn extends TagElement {

	public TextareaColumn() {
		super("textareaColumn");
	}
}
