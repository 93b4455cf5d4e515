/*
 * Grid handler for the popupFormFilter tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class PopupFormFilter extends TagElement {

	public PopupFormFilter() {
		super("popupFormFilter");
	}
}
