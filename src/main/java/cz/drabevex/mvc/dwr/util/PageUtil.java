/*
 * Static helpers queue JavaScript function calls through ScriptSessions.addFunctionCall. They take
 * effect inside a Browser.with... block, which picks the target script sessions.
 */
package cz.drabevex.mvc.dwr.util;

import java.util.List;
import java.util.Map;

import org.directwebremoting.ScriptSessions;

/**
 * Script calls pushed to the pages of the current {@code Browser.with...} block.
 */
public final class PageUtil {

	private PageUtil() {}

	public static void editBean(String page, Object bean) {
		addPageCall(page, ".view.editBean", bean);
	}

	public static void showBean(String page, Object bean) {
		addPageCall(page, ".view.showBean", bean);
	}

	public static void hideFields(String page, List<String> fields) {
		addPageCall(page, ".view.hideFields", fields);
	}

	/**
	 * Pushes {@code <page><call>(args...)}.
	 */
	public static void addPageCall(String page, String call, Object... args) {
		// The page name prefixes the call, so page "Order" with ".view.editBean" calls
		// Order.view.editBean(bean).
		ScriptSessions.addFunctionCall(page + call, args);
	}

	public static void showMessages(List<Map<String, Object>> messages) {
		ScriptSessions.addFunctionCall("showMessages", messages);
	}
}
