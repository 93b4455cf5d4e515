package cz.drabevex.example;

import static cz.drabevex.example.DwrClient.result;
import static cz.drabevex.example.DwrClient.unescape;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The example started in Jetty (security, UTF-8, /Config, locale, static files, page
 * start), tried over HTTP as a browser would.
 */
public class StartUpIT {

	private static final String BEAN = "CustomerBeanContext";

	/** Start-up: no credentials are refused, a known user passes, UTF-8 survives a DWR call. */
	@Test
	public void securityAndUtf8() throws Exception {
		assertSecured();
		final DwrClient alice = new DwrClient("alice");
		alice.get("/Customer.form?CustomerId=1");
		assertEquals(200, alice.status);
		// Czech letters and the euro sign lie outside ISO-8859-1, so a wrong charset anywhere in
		// the round trip changes the text.
		final String text = "Žluťoučký kůň úpěl ďábelské ódy – €";
		alice.call(BEAN, "setProperty", "name", text);
		assertEquals(text, result(alice.call(BEAN, "getProperty", "name")));
	}

	/** /Config: form of the keys; POST stores, refreshes the contexts, new pages follow, security still holds. */
	@Test
	public void config() throws Exception {
		final DwrClient alice = new DwrClient("alice");
		final String form = alice.get("/Config");
		assertTrue(form, form.contains("name=\"default.locale\" value=\"cs\""));
		assertTrue(form, form.contains("name=\"config.saved\""));
		final Matcher title = Pattern.compile("name=\"example.title\" value=\"([^\"]*)\"").matcher(form);
		assertTrue(form, title.find());
		final Matcher pageSize = Pattern.compile("name=\"example.pageSize\" value=\"([^\"]*)\"").matcher(form);
		assertTrue(form, pageSize.find());
		try {
			alice.post("/Config", "example.title=" + URLEncoder.encode("Nový název", "UTF-8") + "&example.pageSize=3&default.locale=en");
			assertEquals(302, alice.status);
			assertTrue(alice.location, alice.location.endsWith("/Config"));
			final String saved = new String(Files.readAllBytes(new File("target/classes/example-config.properties").toPath()), "ISO-8859-1");
			assertTrue(saved, saved.contains("config.saved=true") && saved.contains("example.title=Nov\\u00FD n\\u00E1zev"));
			assertTrue(alice.get("/Config").contains("value=\"Nový název\""));
			assertSecured();
			// pages opened afterwards in new sessions: the saved page size and default locale
			final DwrClient bob = new DwrClient("bob");
			bob.get("/Customer.list");
			assertTrue(result(bob.call("CustomerListContext", "loadPageInfo")).contains("pageSize:3"));
			// A fresh client means a fresh session, so only the default locale, now en, sets the
			// message language.
			final DwrClient other = new DwrClient("bob");
			other.get("/Country.form?CountryId=1");
			assertTrue(other.call("CountryBeanContext", "setProperty", "name", "").contains("text:\"The field is required.\""));
		} finally {
			// Restores the title, page size and locale read from the form, even after a failed
			// assertion, so later tests see the same configuration.
			alice.post("/Config", "example.title=" + URLEncoder.encode(title.group(1), "UTF-8") + "&example.pageSize=" + pageSize.group(1) + "&default.locale=cs");
		}
		// refreshed again: the delegate found after the first save stays in use
		assertEquals(302, alice.status);
		assertSecured();
	}

	private static void assertSecured() throws Exception {
		// A null user sends no credentials and must get 401.
		final DwrClient nobody = new DwrClient(null);
		nobody.get("/Customer.form");
		assertEquals(401, nobody.status);
		final DwrClient bob = new DwrClient("bob");
		bob.get("/Customer.form?CustomerId=1");
		assertEquals(200, bob.status);
		assertEquals("John Smith", result(bob.call(BEAN, "getProperty", "name")));
	}

	/** Locale: a pushed message is Czech by default, English after a request with lang=en. */
	@Test
	public void locale() throws Exception {
		final DwrClient bob = new DwrClient("bob");
		bob.get("/Customer.form?CustomerId=1");
		assertTrue(unescape(bob.call(BEAN, "loadBean", "999")).contains("showMessages([{property:null,text:\"Záznam nebyl nalezen.\""));
		// lang=en on any page switches the session's locale for the pages opened later.
		bob.get("/Customer.list?lang=en");
		assertEquals(200, bob.status);
		bob.get("/Customer.form?CustomerId=1");
		assertTrue(bob.call(BEAN, "loadBean", "999").contains("text:\"The customer or record was not found.\""));
	}

	/** Static files: the example's css file is served. */
	@Test
	public void staticFiles() throws Exception {
		final DwrClient alice = new DwrClient("alice");
		assertTrue(alice.get("/css/example.css").contains("#calls {"));
		assertEquals(200, alice.status);
	}

	/** Page start: the page creates the session's context, DWR calls of each session reach its own. */
	@Test
	public void pageStart() throws Exception {
		final DwrClient alice = new DwrClient("alice");
		final DwrClient bob = new DwrClient("bob");
		assertTrue(alice.get("/Customer.form?CustomerId=1").contains("/dwr/interface/CustomerBeanContext.js"));
		assertEquals(200, alice.status);
		bob.get("/Customer.form?CustomerId=2");
		// Each session has its own context: bob opening customer 2 leaves alice on customer 1.
		assertEquals("John Smith", result(alice.call(BEAN, "getProperty", "name")));
		assertEquals("Joanna Black", result(bob.call(BEAN, "getProperty", "name")));

		assertTrue(alice.get("/Customer.list").contains("/dwr/interface/CustomerListContext.js"));
		assertEquals(200, alice.status);
		final String rows = result(alice.call("CustomerListContext", "loadList"));
		assertTrue(rows, rows.contains("name:\"John Smith\"") && !rows.contains("Jiří"));

		final String script = alice.get("/dwr/interface/" + BEAN + ".js");
		assertTrue(script.contains("p.loadBean = function") && script.contains("p.setProperty = function"));
		// Methods that are not meant to be called remotely must not appear in the generated
		// script.
		for (String hidden : new String[] {"getBean", "create", "setBeanService", "afterPropertiesSet", "getModule"}) {
			assertFalse(hidden, script.contains("p." + hidden + " = function"));
		}
	}
}
