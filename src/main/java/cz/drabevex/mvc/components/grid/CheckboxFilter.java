/*
 * Grid handler for the checkboxFilter tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class CheckboxFilter extends TagElement {

	public CheckboxFilter() {
		super("checkboxFilter");
	}
}
