/*
 * Base for DWR-called page contexts. Messages collect in a Messages instance, are turned into
 * localized maps through the injected MessageSource, and are pushed to the calling page's script
 * session as a showMessages call. Errors are logged and turned into an AjaxException for DWR.
 */
package cz.drabevex.mvc.dwr.context;

import cz.drabevex.mvc.dwr.AjaxException;
import cz.drabevex.mvc.dwr.util.PageUtil;
import cz.drabevex.mvc.messages.Message;
import cz.drabevex.mvc.messages.Messages;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.directwebremoting.Browser;
import org.directwebremoting.WebContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * DWR side of a page context: its messages, their texts and errors.
 */
public abstract class DwrSupport implements MessageSourceAware {

	private static final Logger log = LoggerFactory.getLogger(DwrSupport.class);

	/**
	 * Each instance starts with its own empty list from Messages.getInstance.
	 */
	protected Messages messages = Messages.getInstance();

	protected MessageSource messageSource;

	protected Map<String, String[]> requestParameters;

	/**
	 * Success messages are not shown while set.
	 */
	protected boolean disableInfoMessages = false;

	private String beansPackage;

	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	/**
	 * @return package of the application's bean classes
	 */
	public String getBeansPackage() {
		return beansPackage;
	}

	public void setBeansPackage(String beansPackage) {
		this.beansPackage = beansPackage;
	}

	protected Locale getLocale() {
		return LocaleContextHolder.getLocale();
	}

	protected String getLocalizedMessage(String key) {
		// The key doubles as the default text, so a missing bundle entry shows the key itself.
		return messageSource.getMessage(key, null, key, getLocale());
	}

	/**
	 * Pushes the messages to the calling page.
	 */
	protected void showMessages() {
		// With disableInfoMessages set, success entries are dropped only from the formatted list;
		// the Messages object keeps them.
		final List<Map<String, Object>> formatted = messages.formatMessages(messageSource, getLocale());
		if (disableInfoMessages) {
			for (Iterator<Map<String, Object>> i = formatted.iterator(); i.hasNext();) {
				if (Message.SUCCESS.equals(i.next().get("type"))) {
					i.remove();
				}
			}
		}
		// Browser.withSession targets the script session of the current DWR call, so the queued
		// showMessages call reaches the page that made the request.
		Browser.withSession(WebContextFactory.get().getScriptSession().getId(), new Runnable() {
			public void run() {
				PageUtil.showMessages(formatted);
			}
		});
	}

	/**
	 * @return the exception to throw to DWR
	 */
	protected RuntimeException dispatchError(Throwable e) {
		log.error("remote call failed", e);
		// An AjaxException passes through unchanged; any other throwable is wrapped, keeping its
		// message or its class name.
		return e instanceof AjaxException ? (AjaxException) e : new AjaxException(e);
	}
}
