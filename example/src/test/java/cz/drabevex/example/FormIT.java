/*
 * Drives the example's form contexts over HTTP through DwrClient. Each test first opens a form
 * page with get, so the session holds that page's context, then calls context methods by name and
 * checks either the reply script or its result value. has and line search the unescaped reply
 * text. alice and bob are separate sessions, so one user holding a record shows up for the other
 * as a read-only showBean reply with a warning. newCustomer leaves a saved record that the calling
 * test deletes itself.
 */
package cz.drabevex.example;

import static cz.drabevex.example.DwrClient.result;
import static cz.drabevex.example.DwrClient.unescape;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Form screens (BeanContext, GenericBeanContext) through the example over HTTP.
 */
public class FormIT {

	private static final String BEAN = "CustomerBeanContext";
	private static final String NOTE = "CustomerNoteBeanContext";

	/**
	 * Every part must occur in the unescaped reply; a failure message shows the missing part and
	 * the raw reply.
	 */
	private static void has(String reply, String... parts) {
		for (String part : parts) {
			assertTrue(part + " in\n" + reply, unescape(reply).contains(part));
		}
	}

	/** @return the reply's line holding the text */
	private static String line(String reply, String text) {
		// Splitting the unescaped reply on newlines confines a check to one emitted line, such as
		// the attributes of a single component.
		for (String line : unescape(reply).split("\n")) {
			if (line.contains(text)) return line;
		}
		// With no match, the empty string makes a following has fail with the missing part in its
		// message.
		return "";
	}

	/** alice's new saved customer: its id (remove it with deleteBean). */
	private static String newCustomer(DwrClient alice) throws Exception {
		// A blank form gives a new bean, which is saved with only a name; the id is read only
		// after saveBean, once it is assigned.
		alice.get("/Customer.form");
		alice.call(BEAN, "setProperty", "name", "Test Form");
		alice.call(BEAN, "saveBean");
		return result(alice.call(BEAN, "getProperty", "id"));
	}

	/** Open: the page loads the customer or a new one; a note gets its parent customer. */
	@Test
	public void open() throws Exception {
		final DwrClient bob = new DwrClient("bob");
		bob.get("/Customer.form?CustomerId=2");
		assertEquals("Joanna Black", result(bob.call(BEAN, "getProperty", "name")));
		bob.get("/Customer.form");
		// A blank form starts a new bean with status NEW and no id, which result reports as the
		// string "null".
		assertEquals("NEW", result(bob.call(BEAN, "getProperty", "status")));
		assertEquals("null", result(bob.call(BEAN, "getProperty", "id")));
		bob.get("/CustomerNote.form?CustomerId=3");
		// The note page takes masterId from the CustomerId parameter, here 3.
		assertEquals("3", result(bob.call(NOTE, "getProperty", "masterId")));
	}

	/** init: placeholders, components, roles, permissions, required, labels; log. */
	@Test
	public void init() throws Exception {
		final DwrClient alice = new DwrClient("alice");
		alice.get("/Customer.form?CustomerId=1");
		String reply = alice.call(BEAN, "init");
		has(reply, "addComponent(\"FormView\",{label:\"John Smith\"", "(\"SectionElement\"", "(\"LinkElement\"");
		// Even for alice, the Report e-mail component is sent read-only.
		has(line(reply, "\"Report e-mail\""), "readonly:\"true\"");
		final DwrClient bob = new DwrClient("bob");
		bob.get("/Customer.form?CustomerId=1");
		reply = bob.call(BEAN, "init");
		has(line(reply, "property:\"countryId\""), "readonly:\"true\"");
		has(line(reply, "property:\"name\""), "required:\"true\"");
		has(line(reply, "property:\"discount\""), "toggleRequired:\"status\"");
		has(line(reply, "property:\"status\""), "labelText:\"Bývalý\",labelValue:\"FORMER\"");
		// This is checked on the raw reply: bob gets no Section, Link or Report components at all.
		assertFalse(reply, reply.contains("Section") || reply.contains("Link") || reply.contains("Report"));
		// The cast keeps the array as one argument of the varargs call instead of spreading its
		// elements.
		assertEquals("null", result(bob.call(BEAN, "log", (Object) new String[] {"js line"})));
	}

	/** loadBean: editBean; missing id warns; a second user gets it read-only with a warning. */
	@Test
	public void load() throws Exception {
		final DwrClient alice = new DwrClient("alice");
		final String id = newCustomer(alice);
		has(alice.call(BEAN, "loadBean", id), "CustomerBean.view.editBean({", "name:\"Test Form\"");
		// An unknown id yields the not-found message rather than a bean.
		has(alice.call(BEAN, "loadBean", "999"), "Záznam nebyl nalezen.");
		final DwrClient bob = new DwrClient("bob");
		bob.get("/Customer.form?CustomerId=" + id);
		// alice still holds the record, so bob gets it read-only through showBean, with a warning
		// naming alice.
		has(bob.call(BEAN, "loadBean", id), "CustomerBean.view.showBean({", "uživatel alice");
		// alice reloads her record so that deleteBean removes it and the test leaves no data
		// behind.
		alice.call(BEAN, "loadBean", id);
		alice.call(BEAN, "deleteBean");
	}

	/** setProperty / getProperty: stored, dirty once, field errors, requiredIf, callback. */
	@Test
	public void properties() throws Exception {
		final DwrClient bob = new DwrClient("bob");
		bob.get("/Customer.form?CustomerId=2");
		has(bob.call(BEAN, "setProperty", "email", "j@b.cz"), "updateDirty(");
		// The form is already dirty after the first change, so a second change sends no
		// updateDirty.
		assertFalse(bob.call(BEAN, "setProperty", "email", "k@b.cz").contains("updateDirty"));
		assertEquals("k@b.cz", result(bob.call(BEAN, "getProperty", "email")));
		has(bob.call(BEAN, "setProperty", "name", " "), "property:\"name\",text:\"Pole je povinné.\"");
		has(bob.call(BEAN, "setProperty", "discount", "x"), "property:\"discount\",text:\"Hodnota má špatný formát.\"");
		// Rejected values are not stored: name stays Joanna Black and discount stays 10.
		assertEquals("Joanna Black", result(bob.call(BEAN, "getProperty", "name")));
		assertEquals("10", result(bob.call(BEAN, "getProperty", "discount")));
		// discount is required here because its requiredness toggles on status, as init reports
		// with toggleRequired.
		has(bob.call(BEAN, "setProperty", "discount", ""), "property:\"discount\",text:\"Pole je povinné.\"");
		// Setting status to ACTIVE re-sends the bean with discount cleared and raises no discount
		// error.
		final String reply = bob.call(BEAN, "setProperty", "status", "ACTIVE");
		has(reply, "Bean({", "discount:null");
		assertFalse(reply, reply.contains("property:\"discount\""));
	}

	/** Enum labels and autocomplete of status. */
	@Test
	public void enumLabels() throws Exception {
		final DwrClient bob = new DwrClient("bob");
		bob.get("/Customer.form?CustomerId=1");
		has(bob.call(BEAN, "getEnumLabels", "status"), "{labelText:\"Nový\",labelValue:\"NEW\"},{labelText:\"Aktivní\"");
		has(bob.call(BEAN, "getFilteredEnumLabels", "tags", null), "labelText:\"VIP\",labelValue:\"VIP\"");
		// The autocomplete reply for "status#A" lists all four status labels.
		has(bob.call(BEAN, "autocomplete", "status#A"), "[\"Nový\",\"Aktivní\",\"VIP\",\"Bývalý\"]");
	}

	/** create, save, copy, delete, invokeAction; a saved note warns open customer pages. */
	@Test
	public void createSaveCopyDelete() throws Exception {
		final DwrClient alice = new DwrClient("alice");
		alice.get("/Customer.form");
		has(alice.call(BEAN, "createBean"), "editBean({");
		// A new bean without a name is refused with the required-field error.
		has(alice.call(BEAN, "saveBean"), "property:\"name\",text:\"Pole je povinné.\"");
		alice.call(BEAN, "setProperty", "name", "Test Form");
		has(alice.call(BEAN, "saveBean"), "Záznam byl uložen.", "resetDirty()");
		final String id = result(alice.call(BEAN, "getProperty", "id"));
		alice.call(BEAN, "setProperty", "email", "t@f.cz");
		// The save action goes through invokeAction and stores the changed email, which the reload
		// then shows.
		has(alice.call(BEAN, "invokeAction", "save", null), "Záznam byl uložen.");
		has(alice.call(BEAN, "loadBean", id), "email:\"t@f.cz\"");
		final DwrClient bob = new DwrClient("bob");
		bob.get("/CustomerNote.form?CustomerId=" + id);
		bob.call(NOTE, "loadBean", "");
		bob.call(NOTE, "setProperty", "text", "Note");
		bob.call(NOTE, "saveBean");
		// A note saved by bob under alice's customer makes alice's next call carry the
		// related-record-changed warning.
		has(alice.call(BEAN, "getProperty", "id"), "Související záznam změnil jiný uživatel.");
		// The copy keeps the fields but drops the id, so a later save would make a new record.
		has(alice.call(BEAN, "copyBean"), "id:null,name:\"Test Form\"");
		alice.call(BEAN, "loadBean", id);
		has(alice.call(BEAN, "deleteBean"), "Záznam byl smazán.");
		has(alice.call(BEAN, "loadBean", id), "Záznam nebyl nalezen.");
	}

	/** Rows of a customer: entry rows, the notes template, enum and bean rows. */
	@Test
	public void rows() throws Exception {
		final DwrClient bob = new DwrClient("bob");
		bob.get("/Customer.form?CustomerId=1");
		has(bob.call(BEAN, "addEntryRow", "notes"), "id:null");
		// Deleting row 0 shifts the remaining notes down, so the next note now sits at index 0.
		bob.call(BEAN, "deleteEntryRow", "notes", 0);
		assertEquals("Sent the offer.", result(bob.call(BEAN, "getProperty", "notes[0].text")));
		// Row 0 is copied into notesTemplate, where it can be edited before it is added as a row.
		bob.call(BEAN, "populateEntryTableRow", "notes", 0);
		assertEquals("Sent the offer.", result(bob.call(BEAN, "getProperty", "notesTemplate.text")));
		bob.call(BEAN, "setProperty", "notesTemplate.text", "Changed");
		// The edited template is inserted at index 3 and gets poradi 4.
		has(bob.call(BEAN, "addEntryTableRow", "notes", 3), "poradi:4,text:\"Changed\"");
		assertEquals("Changed", result(bob.call(BEAN, "getProperty", "notes[3].text")));
		has(bob.call(BEAN, "clearEntryTableForm", "notes"), "text:null");
		bob.call(BEAN, "addEnumEntryRow", "tags", "VIP");
		// Adding VIP appends it after the existing tags NEW and ACTIVE.
		assertEquals("[\"NEW\",\"ACTIVE\",\"VIP\"]", result(bob.call(BEAN, "getProperty", "tags")));
		// The array replaces the whole list rather than appending to it.
		bob.call(BEAN, "setEnumListProperty", "tags", new String[] {"FORMER"});
		assertEquals("[\"FORMER\"]", result(bob.call(BEAN, "getProperty", "tags")));
		bob.call(BEAN, "addBeanTableRow", "related", "Customer", "3");
		bob.call(BEAN, "addBeanTableRow", "related", "Customer", "2");
		final String related = result(bob.call(BEAN, "getProperty", "related"));
		// After both additions, related must hold Joanna exactly once and also contain Jiří.
		assertTrue(related, related.indexOf("Joanna") == related.lastIndexOf("Joanna") && related.contains("Jiří") && related.contains("related:[{"));
	}

	/** Next / previous note of customer 1 (three notes); nothing past the ends. */
	@Test
	public void nextPrev() throws Exception {
		final DwrClient bob = new DwrClient("bob");
		bob.get("/CustomerNote.form?CustomerNoteId=2&CustomerId=1");
		// Customer 1 has three notes, so next from note 2 reaches note 3.
		has(bob.call(NOTE, "loadNextBean"), "poradi:3,text:\"Signed the contract.\"");
		// Past the last note the reply carries no bean.
		assertFalse(bob.call(NOTE, "loadNextBean").contains("poradi"));
		// The first prev returns to note 2, so the second reaches note 1.
		bob.call(NOTE, "loadPrevBean");
		has(bob.call(NOTE, "loadPrevBean"), "poradi:1,text:\"First call");
		assertFalse(bob.call(NOTE, "loadPrevBean").contains("poradi"));
		// A failed prev leaves the current note at 1.
		assertEquals("1", result(bob.call(NOTE, "getProperty", "poradi")));
		// bob moves on to alice's note 2 and falls back to read-only: note 1 is free for alice
		final DwrClient alice = new DwrClient("alice");
		alice.get("/CustomerNote.form?CustomerNoteId=2&CustomerId=1");
		alice.call(NOTE, "loadBean", "2");
		// alice holds note 2, so bob's move there comes back read-only with her name.
		has(bob.call(NOTE, "loadNextBean"), "showBean({", "uživatel alice");
		final String reply = alice.call(NOTE, "loadPrevBean");
		has(reply, "editBean({", "poradi:1");
		// bob no longer holds note 1, so alice edits it without a warning about him.
		assertFalse(reply, reply.contains("uživatel bob"));
	}

	/** CountryBeanContext: its service countryService saves and deletes. */
	@Test
	public void country() throws Exception {
		final DwrClient alice = new DwrClient("alice");
		alice.get("/Country.form?CountryId=1");
		assertEquals("Česko", result(alice.call("CountryBeanContext", "getProperty", "name")));
		alice.call("CountryBeanContext", "createBean");
		alice.call("CountryBeanContext", "setProperty", "name", "Polska");
		has(alice.call("CountryBeanContext", "saveBean"), "Záznam byl uložen.");
		final String id = result(alice.call("CountryBeanContext", "getProperty", "id"));
		has(alice.call("CountryBeanContext", "loadBean", id), "name:\"Polska\"");
		alice.call("CountryBeanContext", "deleteBean");
		has(alice.call("CountryBeanContext", "loadBean", id), "Záznam nebyl nalezen.");
	}

	/** Cached country model: bob's read-only SaveAction does not stay read-only for alice. */
	@Test
	public void modelCacheReadonly() throws Exception {
		final DwrClient bob = new DwrClient("bob");
		bob.get("/Country.form?CountryId=1");
		// For bob, the SaveAction of country 1 comes back read-only.
		has(line(bob.call("CountryBeanContext", "init"), "(\"SaveAction\""), "readonly:\"true\"");
		final DwrClient alice = new DwrClient("alice");
		alice.get("/Country.form?CountryId=1");
		final String save = line(alice.call("CountryBeanContext", "init"), "(\"SaveAction\"");
		// alice's SaveAction carries its permission and no readonly flag, so bob's read-only state
		// was not kept in the shared cached model.
		assertTrue(save, save.contains("permissionTo:\"Country\"") && !save.contains("readonly"));
	}
}
