/*
 * Tag handler named nestedView; all its behavior comes from TagElement.
 */
package cz.drabevex.mvc.components;

public class NestedViewElement extends TagElement {

	public NestedViewElement() {
		super("nestedView");
	}
}
