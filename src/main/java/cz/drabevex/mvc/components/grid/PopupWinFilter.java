/*
 * Grid handler for the popupWinFilter tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class PopupWinFilter extends TagElement {

	public PopupWinFilter() {
		super("popupWinFilter");
	}
}
