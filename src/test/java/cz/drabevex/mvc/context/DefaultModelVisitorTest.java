/*
 * Tests DefaultModelVisitor with a page context backed by a plain map and a security context
 * holding a test authentication. Placeholder tests visit a parsed element tree and then check its
 * attributes. Permission tests log in with chosen authorities and query the visitor about single
 * elements; the map's OI entry changes which object identity is checked. The security context is
 * cleared after each test, so authorities do not carry over between tests.
 */
package cz.drabevex.mvc.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cz.drabevex.mvc.enums.EnumLabel;
import cz.drabevex.mvc.interfaces.PageContextApi;
import cz.drabevex.mvc.interfaces.TagHandler;
import cz.drabevex.mvc.util.CollectionUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Placeholders and permission strings of the model visitor.
 */
public class DefaultModelVisitorTest {

	/**
	 * The page context stub below returns this map, so entries a test puts here are what the
	 * visitor sees.
	 */
	private final Map<String, Object> contextMap = CollectionUtils.newMap();

	private final DefaultModelVisitor visitor = new DefaultModelVisitor(new PageContextApi() {
		public Map<String, Object> getContextMap() { return contextMap; }
		public String getPageName() { return "Page"; }
		public List<? extends EnumLabel> getEnumLabels(String property) { return Collections.emptyList(); }
	}, Collections.<String, TagHandler>emptyMap());

	private static Element element(String xml) throws Exception {
		return DocumentHelper.parseText(xml).getRootElement();
	}

	/**
	 * Each string becomes one granted authority of a test user.
	 */
	private static void login(String... authorities) {
		SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("user", "pw", authorities));
	}

	@After
	public void logout() {
		SecurityContextHolder.clearContext();
	}

	/**
	 * Only an attribute that is exactly one ${name} with a known name is replaced. Text around the
	 * placeholder, an unknown name or an empty name leave the attribute as it is. Nested elements
	 * are visited too, and the text element also gets a uniqueId attribute.
	 */
	@Test
	public void wholeValuePlaceholdersAreResolvedInTheSubtree() throws Exception {
		contextMap.put("title", "Customers");
		Element form = element("<form a='${title}' b='x${title}' c='${missing}' d='${}'><text e='${title}'/></form>");
		form.accept(visitor);
		assertEquals("Customers", form.attributeValue("a"));
		assertEquals("x${title}", form.attributeValue("b"));
		assertEquals("${missing}", form.attributeValue("c"));
		assertEquals("${}", form.attributeValue("d"));
		assertEquals("Customers", form.element("text").attributeValue("e"));
		assertNotNull(form.element("text").attributeValue("uniqueId"));
	}

	@Test
	public void permissionStringsAndRoles() throws Exception {
		login("Customer:READ", "Order:7:WRITE", "ROLE_B");
		assertTrue(visitor.hasReadPermission(element("<text permissionTo='Customer'/>")));
		assertFalse(visitor.hasWritePermission(element("<text permissionTo='Customer'/>")));
		// The permission string uses semicolons where the granted authority uses colons, and its
		// middle part is an object identifier, so 7 matches Order:7:WRITE while 8 does not.
		assertTrue(visitor.hasWritePermission(element("<text permissionTo='Order;7;WRITE'/>")));
		assertFalse(visitor.hasWritePermission(element("<text permissionTo='Order;8;WRITE'/>")));
		// roles is a comma-separated list, and holding one of the roles is enough.
		assertTrue(visitor.hasRights(element("<text roles='ROLE_A,ROLE_B'/>")));
		assertFalse(visitor.hasRights(element("<text roles='ROLE_A'/>")));
		// the object identity of the context map selects the bean's own permission
		contextMap.put("OI", 7);
		assertTrue(visitor.hasWritePermission(element("<text permissionTo='Order'/>")));
		// an object identity of another type that is not saved yet has no identifier
		contextMap.put("OI", CollectionUtils.newMap("type", "Invoice", "identifier", null));
		assertTrue(visitor.hasReadPermission(element("<text permissionTo='Customer'/>")));
	}

	/**
	 * One-part and three-part strings work in the test above; a string of two parts throws.
	 */
	@Test(expected = UnsupportedOperationException.class)
	public void permissionStringOfTwoPartsIsRefused() throws Exception {
		visitor.hasReadPermission(element("<text permissionTo='Order;7'/>"));
	}
}
