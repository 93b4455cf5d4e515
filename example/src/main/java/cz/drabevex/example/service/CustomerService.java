/*
 * Customers in the customer table plus two related stores: notes go through CustomerNoteService,
 * related customers through link rows in customer_related. Reading maps the row, then complete
 * loads notes and related customers. Saving writes the row first so a new customer has its id,
 * then rewrites its notes and links.
 */
package cz.drabevex.example.service;

import static cz.drabevex.mvc.util.CollectionUtils.newList;

import cz.drabevex.example.beans.Customer;
import cz.drabevex.example.beans.CustomerExample;
import cz.drabevex.example.beans.CustomerNote;
import cz.drabevex.example.beans.CustomerStatus;
import cz.drabevex.mvc.util.TextUtils;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Customers with their notes (through {@link CustomerNoteService}), status tags (a column of
 * names) and related customers.
 */
public class CustomerService extends JdbcBeanService<Customer, CustomerExample> {

	/**
	 * Shared by the customer rows and the related-customer join, so related customers come back
	 * without their own notes or related lists.
	 */
	private static final RowMapper<Customer> MAPPER = (rs, i) -> {
		final Customer customer = new Customer();
		customer.setId(rs.getInt("id"));
		customer.setName(rs.getString("name"));
		customer.setEmail(rs.getString("email"));
		final String status = rs.getString("status");
		customer.setStatus(status == null ? null : CustomerStatus.valueOf(status));
		// getObject keeps a SQL NULL as null instead of turning it into 0.
		customer.setDiscount((Integer) rs.getObject("discount"));
		customer.setCountryId((Integer) rs.getObject("country_id"));
		final String tags = rs.getString("tags");
		// A null or empty tags column yields no tags; each comma-separated part must be an exact
		// constant name, e.g. "VIP,NEW" gives [VIP, NEW], or valueOf throws.
		if (tags != null && tags.length() > 0) {
			for (String tag : tags.split(",")) {
				customer.getTags().add(CustomerStatus.valueOf(tag));
			}
		}
		return customer;
	};

	private final CustomerNoteService noteService;

	public CustomerService(JdbcTemplate jdbc, CustomerNoteService noteService) {
		// The column order here must match values() below, as statements bind them by position.
		super(jdbc, "customer", MAPPER, "name", "email", "status", "discount", "tags", "country_id");
		this.noteService = noteService;
	}

	public Customer create() {
		final Customer customer = new Customer();
		customer.setStatus(CustomerStatus.NEW);
		return customer;
	}

	public CustomerExample createExample() {
		return new CustomerExample();
	}

	@Override
	protected Customer complete(Customer customer) {
		customer.setNotes(noteService.listOf(customer.getId()));
		// Related customers come back ordered by id, not in the order they were saved.
		customer.setRelated(jdbc.query("SELECT c.* FROM customer c JOIN customer_related r ON r.related_id = c.id"
				+ " WHERE r.customer_id = ? ORDER BY c.id", MAPPER, customer.getId()));
		return customer;
	}

	@Override
	protected Object[] values(Customer customer) {
		// Tags are joined with commas, the separator the mapper splits on; a null list stores
		// null.
		final String tags = customer.getTags() == null ? null : TextUtils.join(",", customer.getTags());
		return new Object[] {customer.getName(), customer.getEmail(),
				customer.getStatus() == null ? null : customer.getStatus().name(), customer.getDiscount(), tags,
				customer.getCountryId()};
	}

	/** Saves the customer, then its notes in their order and its related customers. */
	@Override
	public void save(Customer customer) {
		// Writing the customer first gives a new customer its id, which the note delete and the
		// link rows below need.
		super.save(customer);
		final List<CustomerNote> notes = customer.getNotes() == null
				? Collections.<CustomerNote>emptyList() : customer.getNotes();
		// kept holds the customer id as the first bind argument, then the id of each non-empty
		// note, and one placeholder is added per note id. With notes 7 and 9 kept the statement
		// ends in NOT IN (0, ?, ?) bound to (customerId, 7, 9), so every other note of this
		// customer is deleted; the leading 0 keeps the list valid when none is kept.
		final List<Object> kept = newList();
		kept.add(customer.getId());
		for (CustomerNote note : notes) {
			if (note.notEmpty()) kept.add(note.getId());
		}
		jdbc.update("DELETE FROM customer_note WHERE master_id = ? AND id NOT IN (0"
				+ TextUtils.join("", Collections.nCopies(kept.size() - 1, ", ?")) + ")", kept.toArray());
		for (int i = 0; i < notes.size(); i++) {
			// Every listed note is tied to this customer and numbered 1, 2, ... by its list
			// position before saving, so the stored order follows the list.
			notes.get(i).setMasterId(customer.getId());
			notes.get(i).setPoradi((short) (i + 1));
			noteService.save(notes.get(i));
		}
		// Links are replaced wholesale: all rows of this customer are dropped, then one row per
		// related customer is inserted by its id.
		jdbc.update("DELETE FROM customer_related WHERE customer_id = ?", customer.getId());
		if (customer.getRelated() != null) {
			for (Customer related : customer.getRelated()) {
				jdbc.update("INSERT INTO customer_related (customer_id, related_id) VALUES (?, ?)",
						customer.getId(), related.getId());
			}
		}
	}

	public Customer copy(Customer customer) {
		final Customer copy = create();
		copy.setName(customer.getName());
		copy.setEmail(customer.getEmail());
		copy.setStatus(customer.getStatus());
		copy.setDiscount(customer.getDiscount());
		copy.setCountryId(customer.getCountryId());
		// Tags and related customers go into new lists but refer to the same objects; notes are
		// copied through noteService, so they lose their ids and positions.
		copy.getTags().addAll(customer.getTags());
		copy.getRelated().addAll(customer.getRelated());
		for (CustomerNote note : customer.getNotes()) {
			copy.getNotes().add(noteService.copy(note));
		}
		return copy;
	}
}
