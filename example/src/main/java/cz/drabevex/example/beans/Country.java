/*
 * A country as forms and DWR calls exchange it: a required name and an optional code, on top of
 * the id that CountryService sets on each row it reads.
 */
package cz.drabevex.example.beans;

import cz.drabevex.mvc.bean.Bean;
import cz.drabevex.mvc.dwr.MVCBeanConverter;
import cz.drabevex.mvc.validation.annotations.RequiredFieldValidator;

import org.directwebremoting.annotations.DataTransferObject;

/**
 * Country of a customer.
 */
@DataTransferObject(converter = MVCBeanConverter.class)
public class Country extends Bean {

	/**
	 * The required-field annotation makes an empty name fail validation; the code has no such
	 * rule.
	 */
	@RequiredFieldValidator
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
