/*
 * Mutable EnumLabel holding a text and a value, converted for DWR by MVCBeanConverter. The
 * no-argument constructor leaves both null until they are set.
 */
package cz.drabevex.mvc.enums;

import cz.drabevex.mvc.dwr.MVCBeanConverter;

import org.directwebremoting.annotations.DataTransferObject;

@DataTransferObject(converter = MVCBeanConverter.class)
public class EnumLabelBean implements EnumLabel {

	private String labelText;
	private String labelValue;

	public EnumLabelBean() {}

	/**
	 * Arguments are the text first, then the value.
	 */
	public EnumLabelBean(String labelText, String labelValue) {
		this.labelText = labelText;
		this.labelValue = labelValue;
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public String getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}
}
