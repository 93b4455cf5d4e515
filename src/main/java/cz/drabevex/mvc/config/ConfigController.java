package cz.drabevex.mvc.config;

import static cz.drabevex.mvc.util.CollectionUtils.newList;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;
import org.springframework.web.util.HtmlUtils;

/**
 * Edits the configuration of the bean {@code systemConfig} (a {@link ConfigurationHolder} found
 * through its application context, the root context included). GET shows a form of all keys and
 * values; POST stores the submitted values of known keys, sets {@code config.saved=true}, saves the
 * file, refreshes the root web application context and then this controller's own one, and
 * redirects to {@code /Config}.
 */
public class ConfigController extends AbstractController {

	private static final Logger log = LoggerFactory.getLogger(ConfigController.class);

	private static final String SAVED_KEY = "config.saved";

	@Override
	protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// getBean also searches the parent contexts, so systemConfig may live in the root context.
		final ConfigurationHolder holder = obtainApplicationContext().getBean("systemConfig", ConfigurationHolder.class);
		final PropertiesConfiguration config = holder.getConfig();
		// The keys are copied first so that setProperty in the loops below never runs while
		// config's own key iterator is open. The set of editable keys is fixed for this request,
		// and request parameters under other names are ignored.
		final List<String> keys = newList();
		for (Iterator<String> it = config.getKeys(); it.hasNext();) {
			keys.add(it.next());
		}
		final String url = request.getContextPath() + "/Config";
		if ("POST".equals(request.getMethod())) {
			for (String key : keys) {
				final String value = request.getParameter(key);
				// A key missing from the request keeps its value. An empty field stores an empty
				// string.
				if (value != null) config.setProperty(key, value);
			}
			// Set on every save, even when no value changed.
			config.setProperty(SAVED_KEY, "true");
			// The file is written before the refreshes because refreshing rebuilds systemConfig,
			// which reloads the file.
			holder.save();
			log.info("Configuration saved, refreshing the root application context");
			((ConfigurableApplicationContext) WebApplicationContextUtils.getWebApplicationContext(
					getServletContext())).refresh();
			// the servlet's own context: its parent bean factory and localeResolver follow the save
			((ConfigurableApplicationContext) obtainApplicationContext()).refresh();
			// Redirect after POST, so reloading the page shows the form instead of submitting
			// again.
			response.sendRedirect(url);
			return null;
		}
		response.setContentType("text/html; charset=UTF-8");
		final PrintWriter out = response.getWriter();
		out.println("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Configuration</title></head><body>");
		out.println("<form method=\"post\" action=\"" + escape(url) + "\"><table>");
		for (String key : keys) {
			out.println("<tr><td>" + escape(key) + "</td><td><input type=\"text\" size=\"60\" name=\""
					+ escape(key) + "\" value=\"" + escape(config.getString(key)) + "\"></td></tr>");
		}
		out.println("</table><input type=\"submit\" value=\"Save\"></form></body></html>");
		out.flush();
		return null;
	}

	/**
	 * A null value, such as a key without a value, renders as an empty field. Quotes are escaped
	 * too, so a value stays inside its attribute.
	 */
	private static String escape(String text) {
		return text == null ? "" : HtmlUtils.htmlEscape(text, "UTF-8");
	}
}
