/*
 * Tag handler named form; TagElement does the pushing to the page.
 */
package cz.drabevex.mvc.components;

public class FormView extends TagElement {

	public FormView() {
		super("form");
	}
}
