/*
 * Checks how ListContext turns a sort property and direction into the filter's order-by clause.
 * Mapped properties expand to several tokens whose directions flip with the requested one.
 * Unmapped camel-case names become quoted snake-case columns.
 */
package cz.drabevex.mvc.context;

import static org.junit.Assert.assertEquals;

import cz.drabevex.mvc.bean.Bean;
import cz.drabevex.mvc.bean.core.ExampleBean;
import cz.drabevex.mvc.util.CollectionUtils;

import org.junit.Test;

/**
 * Sort property to order-by clause rules of {@link ListContext#setSortProperty}.
 */
public class ListContextTest {

	private final ListContext<Bean, ExampleBean> context = new ListContext<Bean, ExampleBean>();

	private String sort(String property, String direction) {
		context.setSortProperty(property, direction);
		return context.getFilter().getOrderByClause();
	}

	@Test
	public void mappedColumnsFlipTheirDirectionsAndKeepParenthesisedTokens() {
		context.setColumnMapping(CollectionUtils.newMap("name", "Last_Name desc, coalesce(first_name,nick) asc, id"));
		// With asc, the bare id is quoted and the other tokens keep their given directions; with
		// DESC, each direction flips.
		assertEquals("last_name desc,coalesce(first_name,nick) asc,\"id\"", sort("name", "asc"));
		assertEquals("\"last_name\",coalesce(first_name,nick) desc,\"id\" desc", sort("name", "DESC"));
	}

	@Test
	public void unmappedPropertyIsDerivedOrRejected() {
		assertEquals("\"first_name\" desc", sort("firstName", "desc"));
		assertEquals("customer.first_name", sort("customer.firstName", "asc"));
		for (String bad : new String[] {"name; drop table x", "a..b", "1a", ""}) {
			// A rejected property leaves the clause from the previous call, so this loop relies on
			// the customer.firstName call above.
			assertEquals(bad, "customer.first_name", sort(bad, "desc"));
		}
	}
}
