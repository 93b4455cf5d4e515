/*
 * Handler for the slider tag; TagElement pushes it as a component.
 */
package cz.drabevex.mvc.components.form;

import cz.drabevex.mvc.components.TagElement;

public class SliderElement extends TagElement {

	public SliderElement() {
		super("slider");
	}
}
