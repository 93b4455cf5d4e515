/*
 * Registers the web stack programmatically when the servlet container starts. It sets the root
 * context class and its config locations, then adds the listeners that create and clean up the
 * Spring context. After those it registers an encoding filter, the security filter proxy and the
 * dispatcher servlet. The root context and the dispatcher's own context both use
 * AnnotationAwareWebApplicationContext, each with its own list of locations.
 */
package cz.drabevex.mvc.servlet;

import cz.drabevex.mvc.spring.AnnotationAwareWebApplicationContext;

import java.util.EnumSet;
import java.util.Set;

import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContainerInitializer;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.annotation.HandlesTypes;

import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.util.IntrospectorCleanupListener;

@HandlesTypes(AnnotationAwareWebApplicationContext.class)
public class ContainerStartUp implements ServletContainerInitializer {
	@Override
	public void onStartup(final Set<Class<?>> classes, final ServletContext sc) throws ServletException {			
		sc.setInitParameter("contextClass",AnnotationAwareWebApplicationContext.class.getName());
		// Locations are separated by newlines. The annotation*: entries and the
		// ${mvc.base.package} placeholder are passed through as plain text for the context class
		// to interpret. setInitParameter does not replace a value that is already defined, so a
		// descriptor entry with the same name takes precedence.
		sc.setInitParameter("contextConfigLocation","classpath*:!context/applicationContext.xml\n"+
					"classpath*:!context/**/applicationContext-*.xml\n"+
					"annotation*:!spring.PrimaryApplicationContextConfig\n"+
					"annotation*:!spring.config.**\n"+
					"annotation*:!${mvc.base.package}.**\n");
		// ContextLoaderListener builds the root context from the two parameters above.
		// RequestContextListener binds each request to its thread, and IntrospectorCleanupListener
		// flushes the JavaBeans introspection cache at shutdown.
		sc.addListener(ContextLoaderListener.class);
		sc.addListener(RequestContextListener.class);
		sc.addListener(IntrospectorCleanupListener.class);
		sc.addListener(BeanUtilsCleanUpContextListener.class);
		addEncodingFilter(sc);
		addSecurityFilter(sc);
		addActionServlet(sc);
	}

	private void addActionServlet(final ServletContext sc) {
		ServletRegistration.Dynamic registration = sc.addServlet("action", DispatcherServlet.class);
		registration.setInitParameter("contextClass",AnnotationAwareWebApplicationContext.class.getName());
		// Here the locations are separated by spaces on a single line.
		registration.setInitParameter("contextConfigLocation", "classpath*:!context/action-servlet.xml annotation*:!spring.PrimaryActionServletConfig annotation*:!spring.servlet.**");
		registration.setLoadOnStartup(2);
		registration.addMapping("/*","/dwr/*");
	}

	private void addEncodingFilter(final ServletContext sc) {
		FilterRegistration.Dynamic registration = sc.addFilter("EncodingFilter", CharacterEncodingFilter.class);
		registration.setInitParameter("encoding", "UTF-8");
		registration.setInitParameter("forceEncoding", "true");
		// false matches this filter before any filters declared in the descriptor, so UTF-8 is
		// applied ahead of them.
		registration.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), false, "/*");
	}

	private void addSecurityFilter(final ServletContext sc) {
		// No target bean name is set, so the filter name doubles as the bean name the proxy looks
		// up. true places this filter after filters declared in the descriptor.
		FilterRegistration.Dynamic registration = sc.addFilter("springSecurityFilterChain", RefreshingDelegatingFilterProxy.class);
		registration.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), true, "/*");
	}
	
}
