/*
 * Grid handler for the alphabetFilter tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class AlphabetFilter extends TagElement {

	public AlphabetFilter() {
		super("alphabetFilter");
	}
}
