/*
 * Grid handler for the checkboxActionColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class CheckboxActionColumn extends TagElement {

	public CheckboxActionColumn() {
		super("checkboxActionColumn");
	}
}
