/*
 * Tag handler named list; TagElement does the pushing to the page.
 */
package cz.drabevex.mvc.components;

public class GridView extends TagElement {

	public GridView() {
		super("list");
	}
}
