/*
 * Handler for the time tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class TimeElement extends TagElement {

	public TimeElement() {
		super("time");
	}
}
