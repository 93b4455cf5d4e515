package cz.drabevex.mvc.spring;

import static cz.drabevex.mvc.util.CollectionUtils.newList;
import static cz.drabevex.mvc.util.CollectionUtils.newSet;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.io.Resource;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Web application context reading both Spring XML files and {@link SpringBeans} classes.
 * <p>
 * Config locations are separated by white space. {@code annotation*:} names a {@code SpringBeans}
 * class, or a package followed by {@code .**} whose classes (sub-packages included) annotated
 * {@code SpringBeans} are read; any other location is an XML file (pattern). A {@code !} right after
 * the prefix ({@code classpath*:!context/x.xml}) makes a location optional: it is skipped when it
 * finds nothing or its {@code ${...}} placeholder cannot be resolved. Placeholders are resolved
 * leniently when the locations are set and strictly from the environment (servlet context
 * parameters included) when they are loaded. Spring's annotation config processors are registered,
 * so {@code @Value} works in {@link SpringFactory} parameters.
 */
public class AnnotationAwareWebApplicationContext extends XmlWebApplicationContext {

	private static final Logger log = LoggerFactory.getLogger(AnnotationAwareWebApplicationContext.class);

	private static final String ANNOTATION_PREFIX = "annotation*:";
	private static final String PACKAGE_SUFFIX = ".**";
	private static final String OPTIONAL_MARK = "!";

	/** Splits the locations by white space only. */
	@Override
	public void setConfigLocation(String location) {
		// Only white space separates locations, so a comma or semicolon stays inside a location
		// instead of splitting it as the inherited splitting would.
		setConfigLocations(StringUtils.tokenizeToStringArray(location, " \t\r\n\f"));
	}

	/** Leaves unresolvable placeholders as they are, they are resolved again when loading. */
	@Override
	protected String resolvePath(String path) {
		// Lenient resolution leaves an unresolvable ${...} untouched, so an optional location is
		// not rejected here. It is resolved strictly in loadBeanDefinitions.
		return getEnvironment().resolvePlaceholders(path);
	}

	@Override
	protected void loadBeanDefinitions(XmlBeanDefinitionReader reader) throws IOException {
		final BeanDefinitionRegistry registry = reader.getRegistry();
		// Registered before any location is read, so @Value and autowiring of SpringFactory
		// parameters work for beans from both XML and annotated classes.
		AnnotationConfigUtils.registerAnnotationConfigProcessors(registry);
		// Classes already registered in this load. A class reached by two locations, by name and
		// by a package scan, is registered only once.
		final Set<Class<?>> loaded = newSet();
		for (String location : getConfigLocations()) {
			// Index just after the first colon, or 0 when there is none (-1 + 1). For
			// "classpath*:!context/x.xml" it is 11, where the "!" sits.
			final int prefixEnd = location.indexOf(':') + 1;
			final boolean optional = location.startsWith(OPTIONAL_MARK, prefixEnd);
			// Only the mark is dropped and the prefix is kept: "classpath*:!context/x.xml" becomes
			// "classpath*:context/x.xml".
			final String path = optional
					? location.substring(0, prefixEnd) + location.substring(prefixEnd + 1)
					: location;
			final String resolved;
			try {
				// Strict resolution from the environment. An unresolvable placeholder throws
				// IllegalArgumentException.
				resolved = getEnvironment().resolveRequiredPlaceholders(path);
			} catch (IllegalArgumentException e) {
				if (!optional) {
					throw new BeanDefinitionStoreException("Cannot resolve config location " + location, e);
				}
				// An optional location whose placeholder cannot be resolved is skipped without
				// loading anything.
				log.debug("Optional config location {} skipped: {}", location, e.getMessage());
				continue;
			}
			// The prefix is tested after resolution, so a placeholder may expand to an annotation
			// location.
			final boolean found = resolved.startsWith(ANNOTATION_PREFIX)
					? loadAnnotated(registry, resolved.substring(ANNOTATION_PREFIX.length()), loaded)
					: loadXml(reader, resolved);
			// A location that matched nothing fails only when it is required.
			if (!found) {
				if (!optional) {
					throw new BeanDefinitionStoreException("Nothing found at config location " + location);
				}
				log.debug("Optional config location {} found nothing, skipped", location);
			}
		}
	}

	/**
	 * Only existing resources reach the reader, so a pattern matching nothing or a missing file
	 * returns false instead of failing inside the reader.
	 */
	private boolean loadXml(XmlBeanDefinitionReader reader, String location) throws IOException {
		final List<Resource> existing = newList();
		for (Resource resource : getResources(location)) {
			if (resource.exists()) existing.add(resource);
		}
		if (existing.isEmpty()) return false;
		reader.loadBeanDefinitions(existing.toArray(new Resource[existing.size()]));
		return true;
	}

	private boolean loadAnnotated(BeanDefinitionRegistry registry, String name, Set<Class<?>> loaded) {
		final List<Class<?>> classes = newList();
		// A name ending in ".**" is a package scan. Any other name is one class, taken whether or
		// not it carries SpringBeans. A class that is not on the class path leaves the list empty.
		if (name.endsWith(PACKAGE_SUFFIX)) {
			final ClassPathScanningCandidateComponentProvider scanner =
					new ClassPathScanningCandidateComponentProvider(false, getEnvironment());
			// The scan resolves resources through this context rather than a default loader.
			scanner.setResourceLoader(this);
			scanner.addIncludeFilter(new AnnotationTypeFilter(SpringBeans.class));
			// "com.x.**" scans base package "com.x", sub-packages included.
			for (BeanDefinition candidate : scanner.findCandidateComponents(
					name.substring(0, name.length() - PACKAGE_SUFFIX.length()))) {
				classes.add(ClassUtils.resolveClassName(candidate.getBeanClassName(), getClassLoader()));
			}
		} else if (ClassUtils.isPresent(name, getClassLoader())) {
			classes.add(ClassUtils.resolveClassName(name, getClassLoader()));
		}
		for (Class<?> config : classes) {
			if (loaded.add(config)) registerBeans(registry, config);
		}
		// True when something matched, even if every class was registered by an earlier location.
		return !classes.isEmpty();
	}

	/**
	 * Registers the class itself (named by its class name), a bean for each {@link SpringBean}
	 * field and one for each {@link SpringFactory} method.
	 */
	private void registerBeans(BeanDefinitionRegistry registry, Class<?> config) {
		// The config class is registered under its fully qualified name. Its SpringBean beans and
		// SpringFactory beans use the bare field and method names.
		log.debug("Loading bean definitions from {}", config.getName());
		final String configName = config.getName();
		final GenericBeanDefinition configDefinition = new GenericBeanDefinition();
		configDefinition.setBeanClass(config);
		registry.registerBeanDefinition(configName, configDefinition);
		for (Field field : config.getDeclaredFields()) {
			final SpringBean annotation = field.getAnnotation(SpringBean.class);
			if (annotation == null) continue;
			final GenericBeanDefinition definition = new GenericBeanDefinition();
			// Only the field's declared type is used. The field's value is never read, and Spring
			// creates the instance.
			definition.setBeanClass(field.getType());
			definition.setAutowireMode(annotation.autowire().value());
			registry.registerBeanDefinition(field.getName(), definition);
		}
		for (Method method : config.getDeclaredMethods()) {
			if (!method.isAnnotationPresent(SpringFactory.class)) continue;
			final GenericBeanDefinition definition = new GenericBeanDefinition();
			// A static factory method is called on the class. An instance method is called on the
			// config bean registered above under configName.
			if (Modifier.isStatic(method.getModifiers())) {
				definition.setBeanClass(config);
			} else {
				definition.setFactoryBeanName(configName);
			}
			definition.setFactoryMethodName(method.getName());
			// Constructor autowiring is what supplies the factory method's parameters.
			definition.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR);
			registry.registerBeanDefinition(method.getName(), definition);
		}
	}
}
