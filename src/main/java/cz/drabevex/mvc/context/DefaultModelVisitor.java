/*
 * Prepares a dom4j page tree for rendering and dispatches each element to a TagHandler chosen by
 * its element name. Before dispatch, visit fills ${key} attribute values from the page context map
 * and stamps a random uniqueId on the element and its whole subtree. When a handler returns true,
 * the element's children are marked as ignored, and each ignored child passes the mark to its own
 * children when it is visited. Handlers call back into helpers that check roles and module
 * permissions, derive required flags from the bean of a BeanContextApi, and report label support.
 * The ignored set belongs to one instance, so skipping only works when parents are visited before
 * their children by the same visitor.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.interfaces.BeanContextApi;
import cz.drabevex.mvc.interfaces.PageContextApi;
import cz.drabevex.mvc.interfaces.PermissionService;
import cz.drabevex.mvc.interfaces.SecurityService;
import cz.drabevex.mvc.interfaces.TagHandler;
import cz.drabevex.mvc.security.PermissionServiceFactory;
import cz.drabevex.mvc.security.SecurityServiceFactory;
import cz.drabevex.mvc.spring.UniqueIdGenerator;
import cz.drabevex.mvc.util.CollectionUtils;
import cz.drabevex.mvc.validation.annotations.NotRequiredIfFieldValidator;
import cz.drabevex.mvc.validation.annotations.RequiredIfFieldValidator;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ClassUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultModelVisitor extends ModelVisitor {
	
	private static final Logger log = LoggerFactory.getLogger(DefaultModelVisitor.class);
	
	/**
	 * Static and shared by every visitor instance; every id it creates is requested with the
	 * argument 16.
	 */
	private static final UniqueIdGenerator generator = new UniqueIdGenerator();
	
	private final PageContextApi pageContext;
	private final Map<String,TagHandler> tags;
	/**
	 * Holds the uniqueIds of elements to skip; addToIgnored fills it and visit reads it.
	 */
	private final Set<String> ignored = new HashSet<String>();
	
	private final SecurityService securityService;
	private final PermissionService permissionService;
	
	/**
	 * The security and permission services are fetched from their factories once, here, and reused
	 * for every check.
	 */
	DefaultModelVisitor(PageContextApi pageContext, Map<String,TagHandler> tags) {
		this.pageContext = pageContext;
		this.tags = tags;
		this.securityService = SecurityServiceFactory.get();
		this.permissionService = PermissionServiceFactory.get();
	}
	
	public void visit(Element element) {
		// resolveAttributes doplni hodnoty atributu a inicializuje atribut uniqueId
		resolveAttributes(element);
		// pokud je uniqueId v seznamu ignorovanych (nastavil ho drive nektery rodic),
		// pridaji se do ignorovanych i deti a zpracovani konci
		if (ignored.contains(getUniqueId(element))) {
			// Only the direct children are added; deeper descendants are added when those children
			// are visited in turn.
			addToIgnored(element);
			return;
		}
		// pokracovani ve zpracovani tagu
		TagHandler handler = tags.get(element.getName());
		if (handler != null) {
			// Permission preparation and the handler both change the element's attributes, so they
			// run together under a lock on that element.
			synchronized (element) {
				// Runs before visitTag so that the handler already sees the identity attribute.
				preparePermission(element);
				if (handler.visitTag(this, element)) {
					addToIgnored(element);
				}
			}
		}
	}
	
	/**
	 * Nahrazuje odkazy ${klic} v atributech hodnotami z kontextove mapy pageContextu,
	 * nastavuje unikatni id a stejne zpracovava rekurzivne i deti.
	 * Element, ktery uz unikatni id ma, se nezpracovava.
	 */
	protected void resolveAttributes(Element element) {
		// A uniqueId marks a finished subtree, so the first visit resolves the whole tree and
		// later visits of its descendants skip this work.
		if (!hasUniqueId(element)) {
			List<Attribute> attrs = element.attributes();
			List<Element> childs;
			for (Attribute attribute : attrs) {
				String value = attribute.getStringValue();
				// For example, "${title}" gives the key "title"; the length check rejects "${}".
				// If the map has no value for the key, the literal text stays. A non-String value
				// fails the cast.
				if (value.startsWith("${") && value.endsWith("}") && value.length() > 3) {
					String key = value.substring(2, value.length() - 1);
					String newValue = (String) pageContext.getContextMap().get(key);
					if (newValue != null) {
						attribute.setValue(newValue);
					}
				}
			}
			createUniqueId(element);
			childs = element.elements();
			for(Element e : childs) {
				resolveAttributes(e);
			}
		}
	}
	
	private void addToIgnored(Element element) {
		List<Element> childs = element.elements();
		for(Element e : childs) {
			ignored.add(getUniqueId(e));
		}
	}
	
	/**
	 * Also covers elements added after resolution by giving them an id on first lookup.
	 */
	private String getUniqueId(Element e) {
		String uniqueId = e.attributeValue("uniqueId", null);
		if (uniqueId == null) {
			uniqueId = createUniqueId(e);
		}
		return uniqueId;
	}
	
	private boolean hasUniqueId(Element e) {
		if (e.attributeValue("uniqueId", null) != null) {
			return true;
		}
		return false;
	}

	private String createUniqueId(Element e) {
		String uniqueId = generator.generateId(16);
		e.addAttribute("uniqueId", uniqueId);
		return uniqueId;
	}
	
	/**
	 * Copies the identity of the context object "OI" onto elements with permissionTo: an Integer
	 * is used directly, and any other object supplies its "identifier" property. If there is no OI
	 * or no identifier, no attribute is added.
	 */
	public void preparePermission(Element element) {
		if (element.attribute("permissionTo") != null) {
			Object oi = pageContext.getContextMap().get("OI");
			if (oi instanceof Integer) {
				element.addAttribute("identity", oi.toString());
			} else if (oi != null) {
				Object id = Binder.get(oi, "identifier");
				if (id != null) {
					element.addAttribute("identity", id.toString());
				}
			}
		}
	}
	
	public boolean hasRights(Element element) {
		String roles = element.attributeValue("roles");
		if (roles != null) {
			// Roles are comma-separated and any one of them grants access. Parts are not trimmed,
			// so "A, B" checks " B". A missing roles attribute allows access.
			return securityService.hasAnyAuthority(roles.split(","));
		}
		return true;
	}

	public boolean hasReadPermission(Element element) {
		String module = element.attributeValue("permissionTo");
		if (module != null) {
			// permissionTo is either a bare module name or "module;id;permission". Any other
			// number of parts makes hasPermission throw UnsupportedOperationException.
			String[] permissionData = module.split(";");
			return hasPermission(permissionData,module,"READ");
		}
		return true;
	}

	public boolean hasWritePermission(Element element) {
		String module = element.attributeValue("permissionTo");
		if (module != null) {
			String[] permissionData = module.split(";");
			return hasPermission(permissionData, module, "WRITE");
		}
		return true;
	}
	
	/**
	 * For a bare module, the object id comes from OI when one can be found, and otherwise the
	 * global check runs. The three-part form ignores both OI and permissionName.
	 */
	private boolean hasPermission(String[] permissionData, String permission, String permissionName) {
		if (permissionData.length == 1) {
			Object oi = pageContext.getContextMap().get("OI");
			if (oi instanceof Integer) {
				return permissionService.hasPermission(permission, (Integer)oi, permissionName);
			} else if (oi != null) {
				Object type = Binder.get(oi, "type");
				// When the type of OI equals the module name, or OI has no identifier yet, the
				// check falls through to the global, id-less one.
				if (!permissionData[0].equals(type)) {
					Object id = Binder.get(oi, "identifier");
					if (id != null) {
						// The identifier is parsed from its string form, so a non-numeric
						// identifier throws NumberFormatException.
						return permissionService.hasPermission(permission, Integer.valueOf(id.toString()),permissionName);
					}
				}
			}
			return permissionService.hasPermission(permission, permissionName);
		} else if (permissionData.length == 3) {
			// For example, "orders;42;READ" checks READ on orders for id 42 and ignores whether
			// read or write was requested.
			return permissionService.hasPermission(permissionData[0], Integer.valueOf(permissionData[1]), permissionData[2]);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Returns the handler's short class name, or logs a warning and returns null when no handler
	 * is registered for the tag.
	 */
	public String getComponentClassName(Element node) {
		TagHandler tag = tags.get(node.getName());
		if (tag != null) {
			return ClassUtils.getShortClassName(tag.getClass());
		}
		log.warn("undefined tag: " + node.getName());
		return null;
	}

	public boolean hasLabels(Element node) {
		return tagsWithLabels.contains(node.getName());
	}

	/**
	 * Passes the full property path to Binder unchanged, while requiredIf and notRequiredIf first
	 * resolve dotted paths.
	 */
	public boolean isRequired(Element node) {
		if (pageContext instanceof BeanContextApi<?>) {
			BeanContextApi<?> beanContext = (BeanContextApi<?>) pageContext;
			Object bean = beanContext.getBean();
			if (bean != null && node.attribute("property") != null) {
				String property = node.attributeValue("property");
				return Binder.isRequiredField(bean, property);
			}
		}
		return false;
	}
	
	public RequiredIfFieldValidator requiredIf(Element node) {
		if (pageContext instanceof BeanContextApi<?>) {
			BeanContextApi<?> beanContext = (BeanContextApi<?>) pageContext;
			Object bean = beanContext.getBean();
			if (bean != null && node.attribute("property") != null) {
				String property = node.attributeValue("property");
				// For "address.street", the bean becomes the value of its "address" property and
				// only "street" is checked. If the lookup fails, a warning is logged and null is
				// returned.
				if(property.indexOf(".") != -1){
					try {
						bean = PropertyUtils.getProperty(bean, property.substring(0,property.lastIndexOf(".")));
						property = property.substring(property.lastIndexOf(".") + 1);
					} catch (Exception e) {
						log.warn("cannot resolve required property",e);
						return null;
					}
				}
				return Binder.requiredIfValidator(bean, property);
			}
		}
		return null;
	}
	
	public NotRequiredIfFieldValidator notRequiredIf(Element node) {
		if (pageContext instanceof BeanContextApi<?>) {
			BeanContextApi<?> beanContext = (BeanContextApi<?>) pageContext;
			Object bean = beanContext.getBean();
			if (bean != null && node.attribute("property") != null) {
				String property = node.attributeValue("property");
				if(property.indexOf(".") != -1){
					try {
						bean = PropertyUtils.getProperty(bean, property.substring(0,property.lastIndexOf(".")));
						property = property.substring(property.lastIndexOf(".") + 1);
					} catch (Exception e) {
						log.warn("cannot resolve required property",e);
						return null;
					}
				}
				return Binder.notRequiredIfValidator(bean, property);
			}
		}
		return null;
	}
	
	
	
	/**
	 * Keeps the required attribute in line with the bean metadata, adding "true" or removing an
	 * existing value. The toggle attributes are written only when absent, so values already in the
	 * template win.
	 */
	public void setRequired(Element element) {
		if (isRequired(element)) {
			if (element.attribute("required") == null) {
				element.addAttribute("required", "true");
			}                      
		} else {
			if (element.attribute("required") != null) {
				element.remove(element.attribute("required"));
			}
		}
		RequiredIfFieldValidator reqIfAnnotation = requiredIf(element);
		if(reqIfAnnotation != null && element.attribute("toggleRequired") == null){
			element.addAttribute("toggleRequired", reqIfAnnotation.property());
			element.addAttribute("toggleRequiredValue", reqIfAnnotation.value());
		}
		NotRequiredIfFieldValidator notReqIfAnnotation = notRequiredIf(element);
		if(notReqIfAnnotation != null && element.attribute("toggleNotRequired") == null){
			element.addAttribute("toggleNotRequired", notReqIfAnnotation.property());
			element.addAttribute("toggleNotRequiredValue", notReqIfAnnotation.value());
		}
	}

	/**
	 * Read by hasLabels; filled once when the class loads.
	 */
	private static Set<String> tagsWithLabels = CollectionUtils.newSet();
	static {
		tagsWithLabels.add("select");
		tagsWithLabels.add("flags");
		tagsWithLabels.add("radio");
		tagsWithLabels.add("radioGroup");
	}

	public PageContextApi getPageContext() {
		return pageContext;
	}

	public Map<String, TagHandler> getTags() {
		return tags;
	}

	/**
	 * Returns the live set, so changes made by callers affect which elements visit skips.
	 */
	public Set<String> getIgnored() {
		return ignored;
	}

}
