/*
 * Handler for the email tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class EmailElement extends TagElement {

	public EmailElement() {
		super("email");
	}
}
