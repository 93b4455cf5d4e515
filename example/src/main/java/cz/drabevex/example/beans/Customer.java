/*
 * A customer as forms and DWR calls carry it. The scalar fields map to columns of the customer
 * table in CustomerService, while notes, tags and related customers are loaded by that service's
 * complete and written by its save. The list fields start as empty lists so callers can add to
 * them at once, as the row mapper does with tags.
 */
package cz.drabevex.example.beans;

import cz.drabevex.mvc.bean.Bean;
import cz.drabevex.mvc.dwr.MVCBeanConverter;
import cz.drabevex.mvc.util.CollectionUtils;
import cz.drabevex.mvc.validation.annotations.RequiredFieldValidator;
import cz.drabevex.mvc.validation.annotations.RequiredIfFieldValidator;

import java.util.List;

import org.directwebremoting.annotations.DataTransferObject;
import org.springframework.web.multipart.MultipartFile;

/**
 * Customer with notes, status tags and related customers. The uploaded photo is kept on the bean
 * only, not stored.
 */
@DataTransferObject(converter = MVCBeanConverter.class)
public class Customer extends Bean {

	@RequiredFieldValidator
	private String name;
	private String email;
	private CustomerStatus status;
	/**
	 * Discount is required only when status holds VIP; CustomerBeanContext clears it whenever the
	 * status changes to anything else.
	 */
	@RequiredIfFieldValidator(property = "status", value = "VIP")
	private Integer discount;
	private Integer countryId;
	private List<CustomerNote> notes = CollectionUtils.newList();
	/**
	 * A lone note kept beside the list, not among the notes; CustomerService neither reads nor
	 * stores it.
	 */
	private CustomerNote notesTemplate = new CustomerNote();
	/**
	 * Stored as one column of comma-joined constant names, so order and duplicates survive the
	 * round trip.
	 */
	private List<CustomerStatus> tags = CollectionUtils.newList();
	/**
	 * Only the ids matter when saving: CustomerService rewrites the link rows from each related
	 * customer's id.
	 */
	private List<Customer> related = CollectionUtils.newList();
	private MultipartFile photo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public CustomerStatus getStatus() {
		return status;
	}

	public void setStatus(CustomerStatus status) {
		this.status = status;
	}

	public Integer getDiscount() {
		return discount;
	}

	public void setDiscount(Integer discount) {
		this.discount = discount;
	}

	public Integer getCountryId() {
		return countryId;
	}

	public void setCountryId(Integer countryId) {
		this.countryId = countryId;
	}

	public List<CustomerNote> getNotes() {
		return notes;
	}

	public void setNotes(List<CustomerNote> notes) {
		this.notes = notes;
	}

	public CustomerNote getNotesTemplate() {
		return notesTemplate;
	}

	public void setNotesTemplate(CustomerNote notesTemplate) {
		this.notesTemplate = notesTemplate;
	}

	public List<CustomerStatus> getTags() {
		return tags;
	}

	public void setTags(List<CustomerStatus> tags) {
		this.tags = tags;
	}

	public List<Customer> getRelated() {
		return related;
	}

	public void setRelated(List<Customer> related) {
		this.related = related;
	}

	public MultipartFile getPhoto() {
		return photo;
	}

	public void setPhoto(MultipartFile photo) {
		this.photo = photo;
	}
}
