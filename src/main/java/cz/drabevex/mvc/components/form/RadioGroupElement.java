/*
 * Handler for the radioGroup tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class RadioGroupElement extends TagElement {

	public RadioGroupElement() {
		super("radioGroup");
	}
}
