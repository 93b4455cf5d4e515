/*
 * Notes in the customer_note table. Each listed note gets its last flag from a query for the
 * highest poradi of its customer, and a note saved without poradi is placed after the current
 * highest. CustomerService lists notes through listOf and saves them one by one after numbering
 * them.
 */
package cz.drabevex.example.service;

import cz.drabevex.example.beans.CustomerNote;
import cz.drabevex.mvc.bean.core.ExampleBean;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Notes of customers; sets {@code last} on the notes it lists.
 */
public class CustomerNoteService extends JdbcBeanService<CustomerNote, ExampleBean> {

	public CustomerNoteService(JdbcTemplate jdbc) {
		super(jdbc, "customer_note", (rs, i) -> {
			final CustomerNote note = new CustomerNote();
			note.setId(rs.getInt("id"));
			note.setMasterId(rs.getInt("master_id"));
			note.setPoradi(rs.getShort("poradi"));
			note.setText(rs.getString("text"));
			note.setCreated(rs.getDate("created"));
			return note;
		}, "master_id", "poradi", "text", "created");
	}

	public CustomerNote create() {
		return new CustomerNote();
	}

	public ExampleBean createExample() {
		return new ExampleBean();
	}

	/** @return the notes of the customer in their order */
	public List<CustomerNote> listOf(Integer customerId) {
		final ExampleBean example = createExample();
		// The property name must resolve to one of the registered columns, or the base list()
		// throws.
		example.createRequiredCriteria("masterId", customerId);
		example.setOrderByClause("poradi");
		return list(example);
	}

	@Override
	public List<CustomerNote> list(ExampleBean example) {
		final List<CustomerNote> notes = super.list(example);
		for (CustomerNote note : notes) {
			// One MAX query runs per listed note, since complete looks up the maximum for each
			// note's customer.
			complete(note);
		}
		return notes;
	}

	@Override
	protected CustomerNote complete(CustomerNote note) {
		final Short max = maxPoradi(note.getMasterId());
		// A note is last when its poradi reaches the customer's maximum, or when the customer has
		// no rows; e.g. poradi 3 with max 3 gives true, poradi 2 gives false.
		note.setLast(max == null || note.getPoradi() >= max);
		return note;
	}

	private Short maxPoradi(Integer customerId) {
		return jdbc.queryForObject("SELECT MAX(poradi) FROM customer_note WHERE master_id = ?", Short.class, customerId);
	}

	@Override
	public void save(CustomerNote note) {
		// With no notes yet MAX is null and the note gets 1; with max 4 the new note gets 5. A
		// poradi set by the caller is kept as it is.
		if (note.getPoradi() == null) {
			final Short max = maxPoradi(note.getMasterId());
			note.setPoradi((short) (max == null ? 1 : max + 1));
		}
		super.save(note);
	}

	@Override
	protected Object[] values(CustomerNote note) {
		return new Object[] {note.getMasterId(), note.getPoradi(), note.getText(), note.getCreated()};
	}

	/**
	 * Copies master id, text and creation date but neither id nor poradi, so saving the copy alone
	 * places it after the customer's last note.
	 */
	public CustomerNote copy(CustomerNote note) {
		final CustomerNote copy = new CustomerNote();
		copy.setMasterId(note.getMasterId());
		copy.setText(note.getText());
		copy.setCreated(note.getCreated());
		return copy;
	}
}
