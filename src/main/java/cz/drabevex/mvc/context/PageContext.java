/*
 * Serves as the base for DWR page contexts. create() records the page name, derives a namespace
 * from the request URI and snapshots the request parameters; init() then loads the page's XML
 * model and walks it with a DefaultModelVisitor using the tag handlers. Those handlers and the
 * actions are registered in afterPropertiesSet from the subclass's default components and the
 * configured ones. Beans are loaded or created through Spring beans named after the module plus
 * "Service", looked up in the injected application context, with id strings converted by the
 * subclass's resolveId. Actions that implement SynchronizedAction get one shared lock per action
 * name.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.dwr.context.DwrSupport;
import cz.drabevex.mvc.enums.EnumLabel;
import cz.drabevex.mvc.enums.EnumLabelBean;
import cz.drabevex.mvc.filters.NazevBean;
import cz.drabevex.mvc.interfaces.Action;
import cz.drabevex.mvc.interfaces.BaseBeanService;
import cz.drabevex.mvc.interfaces.BaseService;
import cz.drabevex.mvc.interfaces.Component;
import cz.drabevex.mvc.interfaces.PageContextApi;
import cz.drabevex.mvc.interfaces.SecurityService;
import cz.drabevex.mvc.interfaces.Service;
import cz.drabevex.mvc.interfaces.SynchronizedAction;
import cz.drabevex.mvc.interfaces.TagHandler;
import cz.drabevex.mvc.messages.SuccessMessage;
import cz.drabevex.mvc.security.SecurityServiceFactory;
import cz.drabevex.mvc.servlet.RequestUtils;
import cz.drabevex.mvc.spring.MVCResourcePatternResolver;
import cz.drabevex.mvc.util.CollectionUtils;
import cz.drabevex.mvc.util.JavaBeansUtil;
import cz.drabevex.mvc.xml.XMLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.directwebremoting.annotations.RemoteMethod;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternUtils;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.util.WebUtils;

/**
 *         Basic superclass for all contexts. Contains base DWR functionality
 *         and DI of most frequently referenced services used by extended
 *         contexts.
 */
public abstract class PageContext<B, BS extends Service<B>, PK extends Comparable<PK>>
		extends DwrSupport implements PageContextApi, InitializingBean,
		ApplicationContextAware {

	private static final Logger log = LoggerFactory.getLogger(
			PageContext.class);
	private static final Logger jslog = LoggerFactory.getLogger("js");
	/**
	 * Built on first use by getResourceResolver and reused for later model loads.
	 */
	private ResourcePatternResolver resolver;
	protected String pageName = "Page";
	/**
	 * Relative folder of the request URI with a trailing slash and no leading slash, or empty for
	 * pages at the context root; it prefixes the model name in init.
	 */
	protected String namespace = "";
	protected Map<String, Object> contextMap = CollectionUtils.newMap();
	/**
	 * Returned by getShrinkFilter only while shrinkingEnabled is true.
	 */
	private Set<String> shrinkFilter = CollectionUtils.newSet("id", "poradi");
	private boolean shrinkingEnabled = false;
	protected BS beanService;

	public void create(HttpServletRequest request, String page) {
		this.pageName = page;
		initNamespace(request);
		// Copy of the request parameters; getBeanIdFromRequest reads ids from it later.
		requestParameters = CollectionUtils.newMap(request.getParameterMap());
	}

	private void initNamespace(HttpServletRequest request) {
		final String uri = request.getRequestURI();
		final String ctxPath = request.getContextPath();
		namespace = uri.substring(ctxPath.length(), uri.lastIndexOf('/'));
		if (namespace.length() > 0) {
			this.namespace = this.namespace + "/";
			if (this.namespace.startsWith("/")) {
				this.namespace = this.namespace.substring(1);
			}
		}
	}

	@RemoteMethod
	public void init(HttpServletRequest request, ServletContext context) {
		try {
			// The key is namespace plus model name, e.g. "admin/" + "User" = "admin/User", so the
			// same model name in different folders stays distinct in the cache.
			final Element modelElt = getCachedModel(context, this.namespace + getModelName());
			// The visitor gets the tagHandlers map filled in afterPropertiesSet, so the tags in
			// the model resolve only after that has run.
			modelElt.accept(
					new DefaultModelVisitor(this, tagHandlers));
		} catch (Throwable e) {
			// Every Throwable, Errors included, is passed to dispatchError and whatever it returns
			// is thrown.
			throw dispatchError(e);
		}
	}

	private Element getCachedModel(ServletContext context, String modelName)
			throws IOException, DocumentException {
		Element cachedElt = null;
		// With caching off, every init parses the XML file again.
		if (useModelCache) cachedElt = modelCache.get(modelName);
		if (cachedElt == null) {
			Element newListElt = getModel(context, modelName);
			if (useModelCache) {
				// putIfAbsent keeps the first element stored by any thread; a losing thread
				// discards its own parse and uses the stored one, so all pages share one element
				// per key.
				if ((cachedElt = modelCache.putIfAbsent(
						modelName, newListElt)) == null) {
					cachedElt = newListElt;
				}
			} else {
				cachedElt = newListElt;
			}
		}
		return cachedElt;
	}

	protected Element getModel(ServletContext context, String model)
			throws IOException, DocumentException {
		// The path is modelDir, a separator and the model name with '/' turned into the platform
		// separator plus ".xml", e.g. "models" and "admin/User" give "models/admin/User.xml" on
		// Unix.
		final Resource resource = getResourceResolver(context)
				.getResource(
						this.getModelDir() + File.separator + model.replace('/', File.separatorChar) + ".xml"
				);
		if (resource != null) {
			final Document doc = XMLHelper.createDocumentFromStream(
					resource.getInputStream());
			return doc.getRootElement();
		} else {
			// With no resource from the resolver, the same relative path is resolved under the web
			// application's real directory and read as a plain file.
			final String modelFile = WebUtils.getRealPath(context, getModelDir())
					+ File.separator + model.replace('/', File.separatorChar) + ".xml";
			final Document doc = XMLHelper.createDocumentFromStream(
					new FileInputStream(modelFile));
			return doc.getRootElement();
		}
	}

	private ResourcePatternResolver getResourceResolver(ServletContext context) {
		if (resolver == null) {
			resolver = new MVCResourcePatternResolver(
					ResourcePatternUtils.getResourcePatternResolver(
							WebApplicationContextUtils.getWebApplicationContext(
									context)));
		}
		return resolver;
	}

	/**
	 * @return za jmén třídy odstraní případný postfix "Context"
	 */
	public String getModelName() {
		// Example: "UserListContext" gives "UserList"; indexOf cuts at the first "Context", so a
		// class name with that word earlier is cut there.
		final String classname = getClass().getSimpleName();
		if (classname.endsWith("Context")) {
			return classname.substring(0, classname.indexOf("Context"));
		} else {
			// A subclass whose name lacks the suffix makes init fail through this exception.
			throw new IllegalStateException("Unsupported context class name!");
		}
	}

	/**
	 * Načte z resourců příslušného enumu výčtové konstanty a předá v náležitém
	 * formátu jejich labely
	 */
	@RemoteMethod
	public List<? extends EnumLabel> getEnumLabels(String property) {
		return getFilteredEnumLabels(property, null);
	}

	@RemoteMethod
	public List<? extends EnumLabel> getFilteredEnumLabels(String property,
			String filter) {
		// The subclass hook goes first; only a null result falls back to reflecting on the bean
		// property type.
		List<? extends EnumLabel> result = getLabelsForProperty(property,
				filter);
		if (result == null) {
			// Binder resolves the declared type of the property on the bean found in the beans
			// package and bean module.
			final Type propertyType = Binder.type(getBeansPackage(),
					getBeanModule(), property);
			if (propertyType instanceof Class) {
				Class propertyClazz = (Class) propertyType;
				if (Enum.class.isAssignableFrom(propertyClazz)) {
					result = loadEnumTypeValues(propertyClazz);
				}
			} else if (propertyType instanceof ParameterizedType) {
				// For a generic type such as List<Status>, the first type argument is checked and
				// its constants are loaded if it is an enum.
				final ParameterizedType parameterizedType = (ParameterizedType) propertyType;
				final Type[] params = parameterizedType.getActualTypeArguments();
				if (params != null && params.length != 0 && params[0] instanceof Class) {
					final Class clazz = (Class) params[0];
					if (Enum.class.isAssignableFrom(clazz)) {
						result = loadEnumTypeValues(clazz);
					}
				}
			}
		}
		// Callers never get null: a non-enum or unresolved property yields an empty list.
		if (result == null) result = Collections.emptyList();
		return result;
	}

	@RemoteMethod
	public List<String> autocomplete(String query) {
		return Collections.emptyList();
	}

	@RemoteMethod
	public void log(List<String> msgs) {
		// Each client message becomes its own debug line on the "js" logger, and none are written
		// unless that logger has debug enabled.
		if (jslog.isDebugEnabled()) {
			for (String line : msgs) {
				jslog.debug(line);
			}
		}
	}

	/**
	 * Helper method, see the usage in {@code getEnumLabels}
	 *
	 * @param property
	 * @param filter   param used for filtering results
	 * @return null if the property does not contain the request pair -> will be
	 * used Binder for getting the enum labels automatically, empty list if the
	 * property contains no labels, otherwise list of related {@code
	 * EnumLabel} items
	 */
	protected List<? extends EnumLabel> getLabelsForProperty(String property,
			String filter) {
		// The default returns null, so every property goes through the Binder lookup unless a
		// subclass overrides this.
		return null;
	}

	private List<EnumLabel> loadEnumTypeValues(Class enumType) {
		final List<EnumLabel> result = CollectionUtils.newList();
		// The label text of each constant is localized through getLocalizedMessage; the label
		// value is kept unchanged.
		for (EnumLabel e : Binder.labels(enumType)) {
			result.add(
					new EnumLabelBean(getLocalizedMessage(e.getLabelText()),
							e.getLabelValue()));
		}
		return result;
	}

	public abstract String getModule();

	/**
	 * Keyed by actionName; because defaults are registered before configured components, a
	 * configured action with the same name replaces the default one.
	 */
	protected final Map<String, Action> actions = CollectionUtils.newMap();

	protected final Map<String, TagHandler> tagHandlers
			= CollectionUtils.newMap();

	protected final Collection<Component> components
			= CollectionUtils.newList();

	/**
	 * Only names in this set get a lock from getActionLock.
	 */
	private final Set<String> synchronizedActions = CollectionUtils.newSet();

	private final ConcurrentMap<String, Lock> actionLocks
			= CollectionUtils.newConcurrentMap();

	protected long synchronizationTimeout = 500L;

	// konfigurace při startu serveru
	static {
		// Runs once when the class loads and sets global XMLHelper flags, affecting every parse
		// made through XMLHelper, not just page models.
		XMLHelper.validation = false;
		XMLHelper.schemaValidation = false;
		XMLHelper.externalDTDDeclarations = false;
		XMLHelper.internalDTDDeclarations = false;
		XMLHelper.mergeAdjacentText = true;
	}

	/**
	 * Cache of XML model files, shared across DWR pages
	 */
	private static final ConcurrentMap<String, Element> modelCache
			= CollectionUtils.newConcurrentMap();
	/**
	 * The switch is per instance, while modelCache is static and shared by all contexts.
	 */
	private boolean useModelCache = false;

	private String modelDir;

	public String getBeanModule() {
		return getModule();
	}

	public void setComponents(Collection<Component> components) {
		// addAll appends, so repeated calls add up; the components take effect only when
		// afterPropertiesSet registers them.
		this.components.addAll(components);
	}

	/**
	 * Sest. adresář s modelem strany
	 *
	 * @param dir adresář
	 */
	public void setModelDir(String dir) {
		this.modelDir = dir;
	}

	public String getModelDir() {
		return modelDir;
	}

	/**
	 * Resolves the bean id from the request parameter named "&lt;module&gt;Id".
	 */
	protected final PK getBeanIdFromRequest() {
		// Example: module "user" reads the parameter "userId".
		return getBeanIdFromRequest(getBeanModule());
	}

	protected final PK getBeanIdFromRequest(String module) {
		final String beanIdParam = RequestUtils.getStringParam(
				this.requestParameters, module + "Id"
		);
		// A missing parameter and the literal text "null" both mean no id.
		if (beanIdParam != null && !"null".equals(beanIdParam)) {
			return resolveId(beanIdParam);
		} else {
			return null;
		}
	}

	public void addDeleteSuccessMessage() {
		this.messages.add(new SuccessMessage("message.bean.deleted"));
	}

	public void afterPropertiesSet() throws Exception {
		// The order matters: configured components are registered after the defaults and win on
		// name clashes; securityService is set here, so getLoggedUserName needs this to have run.
		initTagsAndActions(defaultComponents());
		initTagsAndActions(components);
		this.securityService = SecurityServiceFactory.get();
	}

	protected abstract Collection<Component> defaultComponents();

	private void initTagsAndActions(Collection<Component> _components) {
		// A component may be both a tag handler and an action and is then registered in both maps.
		for (final Component component : _components) {
			if (component instanceof TagHandler) {
				TagHandler tag = (TagHandler) component;
				tagHandlers.put(tag.tagName(), tag);
			}
			if (component instanceof Action) {
				Action action = (Action) component;
				this.actions.put(action.actionName(), action);
				if (action instanceof SynchronizedAction) {
					synchronizedActions.add(action.actionName());
				}
			}
		}
	}

	public void setDisableInfoMessages(boolean disableInfoMessages) {
		this.disableInfoMessages = disableInfoMessages;
	}

	/**
	 * Returns null for actions that are not synchronized, so callers must test for null before
	 * locking.
	 */
	protected final Lock getActionLock(String actionName) {
		if (synchronizedActions.contains(actionName)) {
			// The containsKey/get pair is a fast path; otherwise putIfAbsent makes sure that
			// threads racing on the first call all get the same lock.
			if (actionLocks.containsKey(actionName)) {
				return actionLocks.get(actionName);
			} else {
				final ReentrantLock newLock = new ReentrantLock();
				final Lock prevLock = actionLocks.putIfAbsent(
						actionName, newLock);
				return prevLock != null ? prevLock : newLock;
			}
		} else {
			return null;
		}
	}

	public String getPageName() {
		return pageName;
	}

	@Override
	public Map<String, Object> getContextMap() {
		return contextMap;
	}

	public BS getBeanService() {
		return beanService;
	}

	public void setBeanService(BS beanService) {
		this.beanService = beanService;
	}

	public boolean isUseModelCache() {
		return useModelCache;
	}

	public void setUseModelCache(boolean useModelCache) {
		this.useModelCache = useModelCache;
	}

	public Set<String> getShrinkFilter() {
		// Null signals that shrinking is switched off.
		return shrinkingEnabled ? shrinkFilter : null;
	}

	public void setShrinkFilter(Set<String> shrinkFilter) {
		this.shrinkFilter = shrinkFilter;
	}

	public boolean isShrinkingEnabled() {
		return shrinkingEnabled;
	}

	public void setShrinkingEnabled(boolean shrinkingEnabled) {
		this.shrinkingEnabled = shrinkingEnabled;
	}

	protected Object loadBeanByModule(String module) {
		final String serviceName = toServiceName(module);
		if (wac.containsBean(serviceName)) {
			final BaseBeanService<?, PK> service
					= (BaseBeanService) wac.getBean(serviceName);
			final PK beanId = getBeanIdFromRequest(module);
			// An id in the request loads the existing bean; without one the service creates a new
			// bean.
			return (beanId != null) ? service.get(beanId) : service.create();
		} else {
			return null;
		}
	}

	protected String toServiceName(String module) {
		return JavaBeansUtil.getFirstLowercaseName(module) + "Service";
	}

	private SecurityService securityService;

	protected String getLoggedUserName() {
		return securityService.authenticatedUserUsername();
	}

	/**
	 * metoda volaná pro získání celého jména
	 */
	protected String getLoggedUserFullName() {
		return securityService.authenticatedUserFullName();
	}

	protected Object createBeanInstance(Class<?> beanClazz)
			throws InstantiationException, IllegalAccessException {
		return createBeanInstance(beanClazz, null);
	}

	protected Object createBeanInstance(Class<?> beanClazz, String id)
			throws InstantiationException, IllegalAccessException {
		// The module defaults to the simple class name.
		return createBeanInstance(beanClazz, beanClazz.getSimpleName(), id);
	}

	protected Object createBeanInstance(Class<?> beanClazz, String module,
			String id) throws InstantiationException, IllegalAccessException {
		Object result = null;
		// With an id, the bean is loaded through the module's service; a NazevBean target gets
		// only the numeric id and, when the loaded bean is an EnumLabel, its label text.
		if (JavaBeansUtil.isNotEmpty(id)) {
			final Object bean = loadBeanInstance(module, id);
			if (beanClazz == NazevBean.class) {
				result = new NazevBean();
				((NazevBean) result).setId(new Integer(id));
				if (bean instanceof EnumLabel) {
					((NazevBean) result).setNazev(
							((EnumLabel) bean).getLabelText()
					);
				}
			} else {
				result = bean;
			}
		} else {
			// Without an id, a NazevBean is never created through a service and falls through to
			// the no-arg constructor below.
			if (beanClazz != NazevBean.class) {
				result = createBeanInstance(module);
			}
		}
		// Fallback through the public no-arg constructor whenever no service supplied a bean.
		if (result == null) result = beanClazz.newInstance();
		return result;
	}

	protected Object createBeanInstance(String module) {
		final String serviceName = toServiceName(module);
		if (wac.containsBean(serviceName)) {
			try {
				final BaseService<?> svc = wac.getBean(serviceName,
						BaseService.class);
				return (svc != null) ? svc.create() : null;
			} catch (BeansException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	protected Object loadBeanInstance(String module, String id) {
		final String serviceName = toServiceName(module);
		if (wac.containsBean(serviceName)) {
			try {
				final BaseBeanService<?, Object> svc = wac.getBean(serviceName,
						BaseBeanService.class);
				// The id text goes through the subclass's resolveId before the lookup.
				return (svc != null) ? svc.get(resolveId(id)) : null;
			} catch (BeansException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	protected abstract PK resolveId(String id);

	protected ApplicationContext wac;

	public void setApplicationContext(
			ApplicationContext applicationContext) throws BeansException {
		// Every service lookup in this class goes through this context, so it must be set before
		// any bean is loaded or created.
		wac = applicationContext;
	}

	public long getSynchronizationTimeout() {
		return synchronizationTimeout;
	}

	public void setSynchronizationTimeout(long synchronizationTimeout) {
		this.synchronizationTimeout = synchronizationTimeout;
	}

}
