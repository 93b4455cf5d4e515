/*
 * Forwards each request to a Filter bean taken from the Spring web context. It looks the bean up
 * again on every request, so a refreshed context's new filter replaces the old one. A new instance
 * is installed under delegateMonitor and initialized, and the previous one is destroyed outside
 * the lock. Once the context's systemConfig reports config.saved, the current delegate is frozen
 * and lookups stop. While the context is not active, no delegate is used.
 */
package cz.drabevex.mvc.servlet;

import cz.drabevex.mvc.config.ConfigurationHolder;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.GenericFilterBean;

public class RefreshingDelegatingFilterProxy extends GenericFilterBean {

	/**
	 * The servlet context attribute holding the web context to use. When null, the root context is
	 * used.
	 */
	private String contextAttribute;
	private String targetBeanName;
	/**
	 * Only when true does this proxy call the delegate's init and destroy.
	 */
	private boolean targetFilterLifecycle = false;
	protected Filter delegate;
	/**
	 * Guards reads and swaps of delegate across request threads, initialization and shutdown.
	 */
	protected final Object delegateMonitor = new Object();
	private boolean delegateFreezed = false;
	
	public void setContextAttribute(String contextAttribute) {
		this.contextAttribute = contextAttribute;
	}
	
	public String getContextAttribute() {
		return this.contextAttribute;
	}
	
	public void setTargetBeanName(String targetBeanName) {
		this.targetBeanName = targetBeanName;
	}
	protected String getTargetBeanName() {
		return this.targetBeanName;
	}
	
	public void setTargetFilterLifecycle(boolean targetFilterLifecycle) {
		this.targetFilterLifecycle = targetFilterLifecycle;
	}
	protected boolean isTargetFilterLifecycle() {
		return this.targetFilterLifecycle;
	}

	@Override
	protected void initFilterBean() throws ServletException {
		// Without an explicit name, the filter's registered name becomes the bean name, for
		// example springSecurityFilterChain.
		if (this.targetBeanName == null) {
			this.targetBeanName = getFilterName();
		}
		synchronized (this.delegateMonitor) {
			WebApplicationContext wac = findWebApplicationContext();
			// The context may not exist yet at init time, and the lookup then waits for the first
			// request.
			if (wac != null) {
				this.delegate = retrieveDelegate(wac);
				if (this.delegate != null) initDelegate(this.delegate);
			}
		}
	}

	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain filterChain) throws ServletException, IOException {
		final Filter delegateToUse = resolveDelegate();
		invokeDelegate(delegateToUse, request, response, filterChain);
	}

	private Filter resolveDelegate() throws ServletException{
		Filter delegateToUse = null;
		if (delegateFreezed) {
			// configuration is saved, keep using the current delegate without looking it up again
			synchronized (this.delegateMonitor) {
				delegateToUse = delegate;
			}
		} else {
			Filter delegateToDestroy = null;
			synchronized (this.delegateMonitor) {
				WebApplicationContext wac = findWebApplicationContext();
				if (wac == null) {
					throw new IllegalStateException(
							"No WebApplicationContext found: no ContextLoaderListener registered?");
				}
				delegateToUse = retrieveDelegate(wac);
				// Compares identity: the same bean instance keeps its state and is not initialized
				// again.
				if (delegateToUse != delegate) {
					if(delegate != null) {
						delegateToDestroy = delegate;
					}
					this.delegate = delegateToUse;
					if(this.delegate != null) {
						initDelegate(this.delegate);
						// Freezing is checked only right after a swap to a non-null delegate. A
						// flag set later takes effect at the next change of instance.
						if (freezedConfig(wac)) delegateFreezed = true;					
					}
				}
			}
			// Destroying outside the lock keeps other requests from waiting on the old filter's
			// shutdown.
			if(delegateToDestroy != null) {
				destroyDelegate(delegateToDestroy);
			}
		}
		return delegateToUse;
	}
	
	private boolean freezedConfig(WebApplicationContext wac) {
		// Without a systemConfig bean the proxy never freezes and keeps looking the bean up on
		// each request.
		if (wac.containsBean("systemConfig")) {
			ConfigurationHolder systemConfig = wac.getBean("systemConfig", ConfigurationHolder.class);
			return systemConfig.getConfig().getBoolean("config.saved");
		}
		return false;
	}

	@Override
	public void destroy() {
		Filter delegateToUse = null;
		synchronized (this.delegateMonitor) {
			delegateToUse = delegate;
		}
		if (delegateToUse != null) destroyDelegate(delegateToUse);
	}
	
	protected WebApplicationContext findWebApplicationContext() {
		WebApplicationContext ctx;

		String attrName = getContextAttribute();
		if (attrName != null) ctx = WebApplicationContextUtils.getWebApplicationContext(getServletContext(), attrName);
		else ctx = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		
		return ctx;
	}
	
	protected void initDelegate(Filter filter) throws ServletException {
		if (isTargetFilterLifecycle()) {
			filter.init(getFilterConfig());
		}
	}

	protected Filter retrieveDelegate(WebApplicationContext wac) throws ServletException {
		// Requires a ConfigurableWebApplicationContext. A context that is not active, because it
		// is not yet refreshed or already closed, gives null instead of a bean lookup.
		if(((ConfigurableWebApplicationContext)wac).isActive()) {
			return wac.getBean(getTargetBeanName(), Filter.class);
		} else {
			return null;
		}
	}
	
	protected void invokeDelegate(Filter filter, ServletRequest request, ServletResponse response, FilterChain filterChain) throws ServletException, IOException {
		// With no delegate, the delegate call is skipped.
		if(filter != null) {
			filter.doFilter(request, response, filterChain);
		}
	}
	
	protected void destroyDelegate(Filter filter) {
		if (isTargetFilterLifecycle()) {
			filter.destroy();
		}
	}
	
}
