/*
 * Handler for the date tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class DateElement extends TagElement {

	public DateElement() {
		super("date");
	}
}
