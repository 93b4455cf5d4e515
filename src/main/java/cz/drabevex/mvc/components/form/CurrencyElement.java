/*
 * Handler for the currency tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class CurrencyElement extends TagElement {

	public CurrencyElement() {
		super("currency");
	}
}
