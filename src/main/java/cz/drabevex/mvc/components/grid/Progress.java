/*
 * Grid handler for the progress tag, pushed to the page by TagElement.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class Progress extends TagElement {

	public Progress() {
		super("progress");
	}
}
