package cz.drabevex.mvc.interfaces;

/**
 * A named action of a context.
 */
public interface Action extends Component {

	/**
	 * The name the action is known by within its context.
	 */
	String actionName();
}
