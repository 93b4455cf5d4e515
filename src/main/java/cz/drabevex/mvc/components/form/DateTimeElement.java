/*
 * Handler for the dateTime tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class DateTimeElement extends TagElement {

	public DateTimeElement() {
		super("dateTime");
	}
}
