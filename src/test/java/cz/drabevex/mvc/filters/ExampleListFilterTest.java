/*
 * Checks how a list filter's search string and property become the search alternatives of a new
 * example bean, each a map from property to a pattern with a trailing wildcard.
 */
package cz.drabevex.mvc.filters;

import static org.junit.Assert.assertEquals;

import cz.drabevex.mvc.bean.core.ExampleBean;

import org.junit.Test;

/**
 * Search string and properties of a list filter turned into the alternatives of an example.
 */
public class ExampleListFilterTest {

	private final ExampleListFilter<ExampleBean> filter = new ExampleListFilter<ExampleBean>();

	private String fill(String searchString, String searchProperty) {
		filter.setSearchString(searchString);
		filter.setSearchProperty(searchProperty);
		return filter.fillExampleBean(new ExampleBean()).getSearchAlternatives().toString();
	}

	@Test
	public void onePropertyAndCommaList() {
		assertEquals("[{name=Jo%}]", fill("Jo", "name"));
		assertEquals("[{name=Jo%}, {email=Jo%}]", fill("Jo", "name, email"));
		assertEquals("[]", fill("", "name"));
	}

	@Test
	public void joinedPropertiesGetEveryPermutationOfTheWords() {
		// Each word goes to one joined property, and the whole string also goes to the first
		// property alone.
		assertEquals("[{firstName=Jo%, lastName=Sm%}, {firstName=Jo Sm%}]", fill("Jo Sm", "firstName+lastName"));
	}

	@Test
	public void barSeparatesAlternativesAndSearchPropertiesWin() {
		filter.setSearchProperties(new String[] {"code"});
		// The bar gives one alternative per part, and the set search properties replace the single
		// search property.
		assertEquals("[{code=Jo%}, {code=Al%}]", fill("Jo|Al", "name"));
	}
}
