/*
 * Handler for the checkbox tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class CheckboxElement extends TagElement {

	public CheckboxElement() {
		super("checkbox");
	}
}
