package cz.drabevex.example;

import static cz.drabevex.example.DwrClient.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * List screens (CustomerListContext, CountryListContext) over HTTP as a browser would.
 */
public class ListIT {

	private static final String L = "CustomerListContext";
	private final DwrClient c = new DwrClient("alice");

	/** @return names of the rows in the reply's return value, comma separated */
	private static String names(String reply) {
		final StringBuilder sb = new StringBuilder();
		for (Matcher m = Pattern.compile("[{,]name:\"([^\"]*)\"").matcher(result(reply)); m.find();) {
			sb.append(sb.length() == 0 ? "" : ",").append(m.group(1));
		}
		return sb.toString();
	}

	private String rows(String method, Object... params) throws IOException {
		return names(c.call(L, method, params));
	}

	/** @return id of the saved filter whose loading pushes that sort, found by trying ids */
	private int savedId(String sort) throws IOException {
		for (int id = 1; id < 99; id++) {
			if (c.call(L, "loadFilter", id).contains("selectColumn(" + sort + ")")) return id;
		}
		throw new AssertionError(sort);
	}

	/** Open: page and sort from the parameters, a saved filter by id, the session's filter again. */
	@Test
	public void open() throws Exception {
		c.get("/Customer.list?Customer_page=2&Customer_column=name&Customer_direction=desc");
		assertEquals("Joanna Black,Jiří Novák", rows("loadList"));
		c.call(L, "filterColumn", "status", "desc");
		c.call(L, "saveFilter", "open");
		final int id = savedId("\"status\",\"desc\"");
		c.call(L, "filterColumn", "name", "asc");
		c.get("/Customer.list?CustomerFilterId=" + id);
		assertEquals("Mary Green,Joanna Black", rows("loadList"));
		c.get("/Customer.list");
		assertEquals("Mary Green,Joanna Black", rows("loadList"));
	}

	/** Paging: first page, pages from the cached window, a reload past it, page info, next page. */
	@Test
	public void paging() throws Exception {
		c.get("/Customer.list");
		assertEquals("John Smith,Joanna Black", rows("loadList"));
		assertTrue(result(c.call(L, "loadPageInfo")).contains("hasMore:true,multiOn:false,origCacheSize:3,page:0,pageCount:3"));
		assertEquals("Jiří Novák,Anna Svobodová", rows("filterPage", 1));
		assertEquals("Karel Dvořák", rows("filterPage", 3));
		assertTrue(result(c.call(L, "loadPageInfo")).contains("hasMore:false,multiOn:false,origCacheSize:3,page:3,pageCount:4"));
		rows("filterPage", 0);
		assertEquals("Jiří Novák,Anna Svobodová", rows("loadNextPage"));
	}

	/** Search: prefix, searchMapping, a+b across properties, a|b. */
	@Test
	public void search() throws Exception {
		c.get("/Customer.list");
		assertEquals("John Smith,Joanna Black", rows("filterList", "Jo", new String[] {"name"}));
		assertTrue(result(c.call(L, "loadPageInfo")).contains("pageCount:1"));
		assertEquals("Mary Green", rows("filterList", "mary@", new String[] {"contact"}));
		assertEquals("Joanna Black", rows("filterList", "Jo joa", new String[] {"name+email"}));
		assertEquals("Peter Brown,Mary Green", rows("filterList", "Pe|Ma", new String[] {"name"}));
	}

	/** Sort: derived and mapped columns; unknown and malformed properties keep the order. */
	@Test
	public void sort() throws Exception {
		c.get("/Customer.list");
		assertEquals("Peter Brown,Mary Green", rows("filterColumn", "name", "desc"));
		assertEquals("Anna Svobodová,John Smith", rows("filterColumn", "status", "asc"));
		assertEquals("Anna Svobodová,John Smith", rows("filterColumn", "bogus", "desc"));
		assertEquals("Anna Svobodová,John Smith", rows("filterColumn", "name;drop", "desc"));
	}

	/** Delete: a customer made here is deleted from the page with a message. */
	@Test
	public void deleteRow() throws Exception {
		c.get("/Customer.form");
		c.call("CustomerBeanContext", "createBean");
		c.call("CustomerBeanContext", "setProperty", "name", "Zz Delete");
		c.call("CustomerBeanContext", "saveBean");
		c.get("/Customer.list");
		assertEquals("Zz Delete,Peter Brown", rows("filterColumn", "name", "desc"));
		final String reply = c.call(L, "deleteRow", 0);
		assertTrue(reply, DwrClient.unescape(reply).contains("text:\"Záznam byl smazán.\",type:\"success\""));
		assertEquals("Peter Brown,Mary Green", names(reply));
	}

	/** Saved filters: cancel drops the search; save, overwrite, load, template submitted once, delete. */
	@Test
	public void savedFilters() throws Exception {
		c.get("/Customer.list");
		c.call(L, "filterList", "Ma", new String[] {"name"});
		assertEquals("John Smith,Joanna Black", rows("cancelFilter"));
		c.call(L, "filterColumn", "email", "desc");
		c.call(L, "saveFilter", "mine");
		final int id = savedId("\"email\",\"desc\"");
		c.call(L, "filterColumn", "name", "asc");
		c.call(L, "saveFilter", "mine");
		c.call(L, "filterColumn", "email", "desc");
		final String loaded = c.call(L, "loadFilter", id);
		assertTrue(loaded, loaded.contains("selectColumn(\"name\",\"asc\")"));
		assertEquals("Anna Svobodová,Jiří Novák", names(loaded));
		c.call(L, "invokeAction", "template", null);
		c.call(L, "filterColumn", "email", "desc");
		assertEquals("Anna Svobodová,Jiří Novák", rows("submitFilter"));
		assertEquals("Peter Brown,Mary Green", rows("submitFilter"));
		c.call(L, "deleteFilter", id);
		assertFalse(c.call(L, "loadFilter", id).contains("selectColumn"));
	}

	/** Application BeanFilter (init and process) and ListAction; unknown names. */
	@Test
	public void filterAndAction() throws Exception {
		c.get("/Customer.list");
		c.call(L, "init");
		assertEquals("Mary Green", rows("filterList", "Ma", null));
		assertEquals("Peter Brown", rows("invokeFilter", "startsWith", new String[] {"Pe"}));
		assertEquals("Peter Brown", rows("invokeFilter", "nothing", null));
		assertEquals("Peter Brown", rows("invokeAction", "template", null));
		assertEquals("null", result(c.call(L, "invokeAction", "nothing", null)));
	}

	/** CountryListContext: rows, paging reset by filterList, the BeanFilter. */
	@Test
	public void countryList() throws Exception {
		c.get("/Country.list");
		final String l = "CountryListContext";
		assertEquals("Austria,Germany", names(c.call(l, "loadList")));
		assertEquals("Slovensko,Česko", names(c.call(l, "filterPage", 1)));
		assertEquals("Austria,Germany,Slovensko,Česko", names(c.call(l, "filterList", "x", null)));
		assertTrue(result(c.call(l, "loadPageInfo")).contains("page:0,"));
		assertEquals("Germany", names(c.call(l, "invokeFilter", "startsWith", new String[] {"G"})));
	}

	/** Autocomplete and enum labels of the list. */
	@Test
	public void autocompleteAndLabels() throws Exception {
		c.get("/Customer.list");
		assertEquals("[\"John Smith\",\"Joanna Black\"]", result(c.call(L, "autocomplete", "Jo")));
		assertTrue(result(c.call(L, "getEnumLabels", "status")).contains("{labelText:\"VIP\",labelValue:\"VIP\"}"));
	}
}
