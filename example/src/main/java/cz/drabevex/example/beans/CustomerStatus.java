package cz.drabevex.example.beans;

import org.directwebremoting.annotations.DataTransferObject;
import org.directwebremoting.convert.EnumConverter;

/**
 * Status of a customer; labels are the message keys {@code CustomerStatus.<CONSTANT>}.
 */
@DataTransferObject(converter = EnumConverter.class)
public enum CustomerStatus {
	/**
	 * Stored by name() and read back with valueOf, so renaming a constant makes rows with the old
	 * name throw on load.
	 */
	NEW, ACTIVE, VIP, FORMER
}
