/*
 * Grid handler for the currencyColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class CurrencyColumn extends TagElement {

	public CurrencyColumn() {
		super("currencyColumn");
	}
}
