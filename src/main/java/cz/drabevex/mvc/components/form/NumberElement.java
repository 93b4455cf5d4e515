/*
 * Handler for the number tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class NumberElement extends TagElement {

	public NumberElement() {
		super("number");
	}
}
