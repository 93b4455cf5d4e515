/*
 * A note of one customer, with the customer's id as master id and its position as poradi, both
 * inherited from EntryBean; CustomerNoteService maps it to the customer_note table and marks the
 * last one.
 */
package cz.drabevex.example.beans;

import cz.drabevex.mvc.bean.EntryBean;
import cz.drabevex.mvc.dwr.MVCBeanConverter;
import cz.drabevex.mvc.validation.annotations.RequiredFieldValidator;

import java.util.Date;

import org.directwebremoting.annotations.DataTransferObject;

/**
 * Note on a customer, ordered by poradi.
 */
@DataTransferObject(converter = MVCBeanConverter.class)
public class CustomerNote extends EntryBean<Customer> {

	@RequiredFieldValidator
	private String text;
	private Date created;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}
}
