/*
 * Keeps messages in one list in insertion order. Queries filter that list by type or property on
 * each call, and formatting maps each message through a MessageSource. Error checks go through
 * getErrors, which builds a new list every time.
 */
package cz.drabevex.mvc.messages;

import cz.drabevex.mvc.util.CollectionUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.MessageSource;

/**
 * Messages kept in a list.
 */
public class MessagesImpl extends Messages {

	private final List<Message> messages = CollectionUtils.newList();

	public Messages add(Message message) {
		if (message != null) {
			messages.add(message);
		}
		return this;
	}

	public Messages add(Messages other) {
		// Only another MessagesImpl is merged; null or any other Messages subclass is silently
		// ignored.
		if (other instanceof MessagesImpl) {
			messages.addAll(((MessagesImpl) other).messages);
		}
		return this;
	}

	public List<Message> getErrors() {
		List<Message> errors = CollectionUtils.newList();
		for (Message m : messages) {
			if (Message.ERROR.equals(m.getType())) {
				errors.add(m);
			}
		}
		return errors;
	}

	public boolean hasErrors() {
		return !getErrors().isEmpty();
	}

	public boolean hasFieldErrors(String property) {
		for (Message m : getErrors()) {
			// Calling property.equals keeps errors with a null property from matching, but a null
			// argument throws NullPointerException.
			if (property.equals(m.getProperty())) {
				return true;
			}
		}
		return false;
	}

	public void removeFieldMessages(String property) {
		for (Iterator<Message> i = messages.iterator(); i.hasNext();) {
			if (property.equals(i.next().getProperty())) {
				i.remove();
			}
		}
	}

	public void removeNonFieldMessages() {
		for (Iterator<Message> i = messages.iterator(); i.hasNext();) {
			// Messages without a property, such as success and warning messages, are the non-field
			// ones.
			if (i.next().getProperty() == null) {
				i.remove();
			}
		}
	}

	public void clear() {
		messages.clear();
	}

	public List<Map<String, Object>> formatMessages(MessageSource messageSource, Locale locale) {
		List<Map<String, Object>> result = CollectionUtils.newList();
		for (Message m : messages) {
			// The key is also the default text, so a missing bundle entry shows the raw key.
			String text = messageSource.getMessage(m.getKey(), m.getArgs(), m.getKey(), locale);
			result.add(CollectionUtils.<String, Object>newMap("type", m.getType(), "property", m.getProperty(), "text", text));
		}
		return result;
	}
}
