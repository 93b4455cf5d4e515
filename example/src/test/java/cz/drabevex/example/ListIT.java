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

	private static final String LIST = "CustomerListContext";
	private final DwrClient alice = new DwrClient("alice");

	/** @return names of the rows in the reply's return value, comma separated */
	private static String names(String reply) {
		final StringBuilder sb = new StringBuilder();
		// The leading { or , makes the match take only a property named exactly name, in row
		// order.
		for (Matcher m = Pattern.compile("[{,]name:\"([^\"]*)\"").matcher(result(reply)); m.find();) {
			sb.append(sb.length() == 0 ? "" : ",").append(m.group(1));
		}
		return sb.toString();
	}

	private String rows(String method, Object... params) throws IOException {
		return names(alice.call(LIST, method, params));
	}

	/** @return id of the saved filter whose loading pushes that sort, found by trying ids */
	private int savedId(String sort) throws IOException {
		// saveFilter does not return the new id, so ids 1 to 98 are tried until loading one pushes
		// the given sort; if none matches, the sort text is the failure message.
		for (int id = 1; id < 99; id++) {
			if (alice.call(LIST, "loadFilter", id).contains("selectColumn(" + sort + ")")) return id;
		}
		throw new AssertionError(sort);
	}

	/** Open: page and sort from the parameters, a saved filter by id, the session's filter again. */
	@Test
	public void open() throws Exception {
		alice.get("/Customer.list?Customer_page=2&Customer_column=name&Customer_direction=desc");
		assertEquals("Joanna Black,Jiří Novák", rows("loadList"));
		alice.call(LIST, "filterColumn", "status", "desc");
		alice.call(LIST, "saveFilter", "open");
		final int id = savedId("\"status\",\"desc\"");
		alice.call(LIST, "filterColumn", "name", "asc");
		alice.get("/Customer.list?CustomerFilterId=" + id);
		assertEquals("Mary Green,Joanna Black", rows("loadList"));
		alice.get("/Customer.list");
		assertEquals("Mary Green,Joanna Black", rows("loadList"));
	}

	/** Paging: first page, pages from the cached window, a reload past it, page info, next page. */
	@Test
	public void paging() throws Exception {
		alice.get("/Customer.list");
		assertEquals("John Smith,Joanna Black", rows("loadList"));
		// The first load caches a window of 3 pages; page 3 lies past it and forces a reload,
		// after which pageCount is 4 and hasMore is false.
		assertTrue(result(alice.call(LIST, "loadPageInfo")).contains("hasMore:true,multiOn:false,origCacheSize:3,page:0,pageCount:3"));
		assertEquals("Jiří Novák,Anna Svobodová", rows("filterPage", 1));
		assertEquals("Karel Dvořák", rows("filterPage", 3));
		assertTrue(result(alice.call(LIST, "loadPageInfo")).contains("hasMore:false,multiOn:false,origCacheSize:3,page:3,pageCount:4"));
		// loadNextPage counts from the current page, here 0, so it gives page 1.
		rows("filterPage", 0);
		assertEquals("Jiří Novák,Anna Svobodová", rows("loadNextPage"));
	}

	/** Search: prefix, searchMapping, a+b across properties, a|b. */
	@Test
	public void search() throws Exception {
		alice.get("/Customer.list");
		assertEquals("John Smith,Joanna Black", rows("filterList", "Jo", new String[] {"name"}));
		assertTrue(result(alice.call(LIST, "loadPageInfo")).contains("pageCount:1"));
		assertEquals("Mary Green", rows("filterList", "mary@", new String[] {"contact"}));
		// With name+email each word is searched across both properties; "joa" leaves Joanna only.
		assertEquals("Joanna Black", rows("filterList", "Jo joa", new String[] {"name+email"}));
		assertEquals("Peter Brown,Mary Green", rows("filterList", "Pe|Ma", new String[] {"name"}));
	}

	/** Sort: derived and mapped columns; unknown and malformed properties keep the order. */
	@Test
	public void sort() throws Exception {
		alice.get("/Customer.list");
		assertEquals("Peter Brown,Mary Green", rows("filterColumn", "name", "desc"));
		assertEquals("Anna Svobodová,John Smith", rows("filterColumn", "status", "asc"));
		// An unknown or malformed property is ignored and the previous status sort stays.
		assertEquals("Anna Svobodová,John Smith", rows("filterColumn", "bogus", "desc"));
		assertEquals("Anna Svobodová,John Smith", rows("filterColumn", "name;drop", "desc"));
	}

	/** Delete: a customer made here is deleted from the page with a message. */
	@Test
	public void deleteRow() throws Exception {
		alice.get("/Customer.form");
		alice.call("CustomerBeanContext", "createBean");
		alice.call("CustomerBeanContext", "setProperty", "name", "Zz Delete");
		alice.call("CustomerBeanContext", "saveBean");
		alice.get("/Customer.list");
		// "Zz" comes first in a descending name sort, so the new customer is row 0.
		assertEquals("Zz Delete,Peter Brown", rows("filterColumn", "name", "desc"));
		final String reply = alice.call(LIST, "deleteRow", 0);
		assertTrue(reply, DwrClient.unescape(reply).contains("text:\"Záznam byl smazán.\",type:\"success\""));
		// The delete reply also carries the reloaded rows.
		assertEquals("Peter Brown,Mary Green", names(reply));
	}

	/** Saved filters: cancel drops the search; save, overwrite, load, template submitted once, delete. */
	@Test
	public void savedFilters() throws Exception {
		alice.get("/Customer.list");
		alice.call(LIST, "filterList", "Ma", new String[] {"name"});
		assertEquals("John Smith,Joanna Black", rows("cancelFilter"));
		alice.call(LIST, "filterColumn", "email", "desc");
		alice.call(LIST, "saveFilter", "mine");
		final int id = savedId("\"email\",\"desc\"");
		alice.call(LIST, "filterColumn", "name", "asc");
		// The same name overwrites the saved filter with name asc, so loading that id below pushes
		// name asc even though it was found by email desc.
		alice.call(LIST, "saveFilter", "mine");
		alice.call(LIST, "filterColumn", "email", "desc");
		final String loaded = alice.call(LIST, "loadFilter", id);
		assertTrue(loaded, loaded.contains("selectColumn(\"name\",\"asc\")"));
		assertEquals("Anna Svobodová,Jiří Novák", names(loaded));
		alice.call(LIST, "invokeAction", "template", null);
		alice.call(LIST, "filterColumn", "email", "desc");
		// The template is applied by the next submitFilter only; the one after gives other rows.
		assertEquals("Anna Svobodová,Jiří Novák", rows("submitFilter"));
		assertEquals("Peter Brown,Mary Green", rows("submitFilter"));
		alice.call(LIST, "deleteFilter", id);
		assertFalse(alice.call(LIST, "loadFilter", id).contains("selectColumn"));
	}

	/** Application BeanFilter (init and process) and ListAction; unknown names. */
	@Test
	public void filterAndAction() throws Exception {
		alice.get("/Customer.list");
		alice.call(LIST, "init");
		assertEquals("Mary Green", rows("filterList", "Ma", null));
		assertEquals("Peter Brown", rows("invokeFilter", "startsWith", new String[] {"Pe"}));
		// An unknown filter name leaves the previous rows in place.
		assertEquals("Peter Brown", rows("invokeFilter", "nothing", null));
		assertEquals("Peter Brown", rows("invokeAction", "template", null));
		assertEquals("null", result(alice.call(LIST, "invokeAction", "nothing", null)));
	}

	/** CountryListContext: rows, paging reset by filterList, the BeanFilter. */
	@Test
	public void countryList() throws Exception {
		alice.get("/Country.list");
		final String countryList = "CountryListContext";
		assertEquals("Austria,Germany", names(alice.call(countryList, "loadList")));
		assertEquals("Slovensko,Česko", names(alice.call(countryList, "filterPage", 1)));
		// filterList returns to page 0 even though page 1 was shown.
		assertEquals("Austria,Germany,Slovensko,Česko", names(alice.call(countryList, "filterList", "x", null)));
		assertTrue(result(alice.call(countryList, "loadPageInfo")).contains("page:0,"));
		assertEquals("Germany", names(alice.call(countryList, "invokeFilter", "startsWith", new String[] {"G"})));
	}

	/** Autocomplete and enum labels of the list. */
	@Test
	public void autocompleteAndLabels() throws Exception {
		alice.get("/Customer.list");
		assertEquals("[\"John Smith\",\"Joanna Black\"]", result(alice.call(LIST, "autocomplete", "Jo")));
		assertTrue(result(alice.call(LIST, "getEnumLabels", "status")).contains("{labelText:\"VIP\",labelValue:\"VIP\"}"));
	}
}
