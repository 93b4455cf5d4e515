/*
 * Handler for the textarea tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class TextareaElement extends TagElement {

	public TextareaElement() {
		super("textarea");
	}
}
