/*
 * Base for actions whose action name is also the tag name, so one string identifies both the
 * action and its model tag.
 */
package cz.drabevex.mvc.components.actions;

import cz.drabevex.mvc.components.TagElement;
import cz.drabevex.mvc.interfaces.Action;

/**
 * Action whose name is also its tag.
 */
public class ActionElement extends TagElement implements Action {

	public final String actionName;

	public ActionElement(String actionName) {
		super(actionName);
		this.actionName = actionName;
	}

	public String actionName() {
		return actionName;
	}
}
