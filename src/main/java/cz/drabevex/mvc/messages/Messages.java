package cz.drabevex.mvc.messages;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.MessageSource;

/**
 * Messages of a page.
 */
public abstract class Messages {

	/**
	 * Each call returns a new, empty, independent instance.
	 */
	public static Messages getInstance() {
		return new MessagesImpl();
	}

	/**
	 * @param message ignored when null
	 */
	public abstract Messages add(Message message);

	/**
	 * @param messages ignored when null
	 */
	public abstract Messages add(Messages messages);

	/**
	 * @return a copy of the error messages
	 */
	public abstract List<Message> getErrors();

	public abstract boolean hasErrors();

	public abstract boolean hasFieldErrors(String property);

	public abstract void removeFieldMessages(String property);

	public abstract void removeNonFieldMessages();

	public abstract void clear();

	/**
	 * @return a map {type, property, text} for each message
	 */
	public abstract List<Map<String, Object>> formatMessages(MessageSource messageSource, Locale locale);
}
