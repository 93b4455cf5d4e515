/*
 * Mutable holder for a single text value, usable as a simple bean.
 */
package cz.drabevex.mvc.bean;

public class TextBean {

	private String text;

	public TextBean() {}

	public TextBean(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
