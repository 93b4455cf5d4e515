/*
 * Handler for the password tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class PasswordElement extends TagElement {

	public PasswordElement() {
		super("password");
	}
}
