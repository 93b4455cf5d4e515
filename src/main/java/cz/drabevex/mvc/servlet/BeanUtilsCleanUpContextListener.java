package cz.drabevex.mvc.servlet;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clears the commons-beanutils caches (property descriptors, methods, registered converters) when
 * the web application stops, so they keep no classes of the application.
 */
public class BeanUtilsCleanUpContextListener implements ServletContextListener {

	private static final Logger log = LoggerFactory.getLogger(BeanUtilsCleanUpContextListener.class);

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// nothing to do
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		PropertyUtils.clearDescriptors();
		MethodUtils.clearCache();
		// This drops every registered converter, including those of ConverterManager, so a new
		// start must create ConverterManager again.
		ConvertUtils.deregister();
		log.debug("commons-beanutils caches cleared");
	}
}
