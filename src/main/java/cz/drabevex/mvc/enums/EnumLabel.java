package cz.drabevex.mvc.enums;

/**
 * Text and value of one choice.
 */
public interface EnumLabel {

	/**
	 * Text shown to the user for the choice.
	 */
	String getLabelText();

	String getLabelValue();
}
