/*
 * Grid handler for the checkboxColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class CheckboxColumn extends TagElement {

	public CheckboxColumn() {
		super("checkboxColumn");
	}
}
