/*
 * Grid handler for the popupColumn tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class PopupColumn extends TagElement {

	public PopupColumn() {
		super("popupColumn");
	}
}
