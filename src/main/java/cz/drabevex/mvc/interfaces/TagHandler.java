package cz.drabevex.mvc.interfaces;

import cz.drabevex.mvc.context.DefaultModelVisitor;

import org.dom4j.Element;

/**
 * Handles one tag of a screen model.
 */
public interface TagHandler extends Component {

	/**
	 * Name of the model element this handler is registered for.
	 */
	String tagName();

	/**
	 * @return true when the children of the element must not be visited
	 */
	boolean visitTag(DefaultModelVisitor visitor, Element element);
}
