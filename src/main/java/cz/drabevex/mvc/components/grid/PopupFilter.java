/*
 * Grid handler for the popupFilter tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class PopupFilter extends TagElement {

	public PopupFilter() {
		super("popupFilter");
	}
}
