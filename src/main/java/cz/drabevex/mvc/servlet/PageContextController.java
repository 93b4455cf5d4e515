/*
 * Maps the last path segment of the request URI to a page-context bean and gives the request a new
 * page id. It then lets the context set itself up for its model and renders the view of that
 * model's name. Unknown pages get a 404.
 */
package cz.drabevex.mvc.servlet;

import cz.drabevex.mvc.context.PageContext;
import cz.drabevex.mvc.spring.UniqueIdGenerator;
import cz.drabevex.mvc.util.JavaBeansUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * Starts a page: {@code .../<Module>.form} creates the session's {@code <module>BeanContext},
 * {@code .../<Module>.list} its {@code <module>ListContext}, and renders the view named like the
 * context's model.
 */
public class PageContextController extends AbstractController {

	private static final UniqueIdGenerator generator = new UniqueIdGenerator();

	@Override
	protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String uri = request.getRequestURI();
		String page = uri.substring(uri.lastIndexOf('/') + 1);
		int dot = page.lastIndexOf('.');
		// "Order.form" ends in form and selects BeanContext; any other ending, such as
		// "Order.list", selects ListContext.
		String suffix = "form".equals(page.substring(dot + 1)) ? "BeanContext" : "ListContext";
		String beanName = JavaBeansUtil.getFirstLowercaseName(page.substring(0, dot)) + suffix;
		// A bean that is not defined gives a 404 instead of an exception from getBean.
		if (dot < 1 || !getApplicationContext().containsBean(beanName)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		PageContext<?, ?, ?> context = getApplicationContext().getBean(beanName, PageContext.class);
		request.setAttribute("__pageContextId__", generator.generateId(16));
		String model = context.getModelName();
		context.create(request, model);
		return new ModelAndView(model);
	}
}
