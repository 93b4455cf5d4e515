/*
 * Handler for the text tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class TextElement extends TagElement {

	public TextElement() {
		super("text");
	}
}
