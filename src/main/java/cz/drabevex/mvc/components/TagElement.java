package cz.drabevex.mvc.components;

import cz.drabevex.mvc.context.DefaultModelVisitor;
import cz.drabevex.mvc.dwr.util.PageUtil;
import cz.drabevex.mvc.interfaces.PageContextApi;
import cz.drabevex.mvc.interfaces.TagHandler;
import cz.drabevex.mvc.util.CollectionUtils;

import java.util.List;
import java.util.Map;

import org.directwebremoting.Browser;
import org.directwebremoting.WebContextFactory;
import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Model tag pushed to the calling page as a component:
 * {@code <page>.view.addComponent(<component class>, attributes)}.
 */
public class TagElement implements TagHandler {

	private final String tagName;

	public TagElement(String tagName) {
		this.tagName = tagName;
	}

	public String tagName() {
		return tagName;
	}

	/**
	 * An element the user has no rights to is not pushed, nor are its children.
	 */
	public boolean visitTag(DefaultModelVisitor visitor, Element element) {
		if (!visitor.hasRights(element) || !visitor.hasReadPermission(element)) {
			return true;
		}
		// a cached model is shared by every session: the attribute follows the current user
		element.addAttribute("readonly", visitor.hasWritePermission(element) ? null : "true");
		// Runs before the attributes are copied, so anything it sets is sent too.
		visitor.setRequired(element);
		final PageContextApi pageContext = visitor.getPageContext();
		// Final so that the Runnable below can read it.
		final Map<String, Object> attributes = CollectionUtils.newMap();
		for (Attribute attribute : element.attributes()) {
			attributes.put(attribute.getName(), attribute.getValue());
		}
		if (element.getParent() != null) {
			// Null when the parent has no uniqueId attribute.
			attributes.put("parent", element.getParent().attributeValue("uniqueId"));
		}
		if (visitor.hasLabels(element)) {
			attributes.put("labels", pageContext.getEnumLabels(element.attributeValue("property")));
		}
		final String componentClassName = visitor.getComponentClassName(element);
		// The call goes only to the script session of the current request.
		Browser.withSession(WebContextFactory.get().getScriptSession().getId(), new Runnable() {
			public void run() {
				PageUtil.addPageCall(pageContext.getPageName(), ".view.addComponent", componentClassName, attributes);
			}
		});
		return false;
	}
}
