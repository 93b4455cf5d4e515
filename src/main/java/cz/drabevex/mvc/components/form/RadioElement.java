/*
 * Handler for the radio tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class RadioElement extends TagElement {

	public RadioElement() {
		super("radio");
	}
}
