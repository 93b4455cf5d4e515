/*
 * Tag element of a grid column, created with the tag name timeColumn.
 */
package cz.drabevex.mvc.components.grid;

import cz.drabevex.mvc.components.TagElement;

public class TimeColumn extends TagElement {

	public TimeColumn() {
		super("timeColumn");
	}
}
