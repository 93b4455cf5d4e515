/*
 * Handler for the beanTable tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class BeanTableElement extends TagElement {

	public BeanTableElement() {
		super("beanTable");
	}
}
