package cz.drabevex.mvc.messages;

/**
 * Message for the page: a key of the message bundle with its arguments; a field message names
 * the property it belongs to.
 */
public class Message {

	public static final String ERROR = "error";
	public static final String WARNING = "warning";
	public static final String SUCCESS = "success";
	public static final String INFO = "info";

	private final String type;
	private final String property;
	private final String key;
	private final Object[] args;

	/**
	 * A plain message is INFO and not tied to a field.
	 */
	public Message(String key, Object... args) {
		this(INFO, null, key, args);
	}

	/**
	 * A null property marks a non-field message.
	 */
	protected Message(String type, String property, String key, Object... args) {
		this.type = type;
		this.property = property;
		this.key = key;
		this.args = args;
	}

	public String getType() {
		return type;
	}

	public String getProperty() {
		return property;
	}

	public String getKey() {
		return key;
	}

	public Object[] getArgs() {
		return args;
	}
}
