/*
 * Emptiness checks for beans; Bean answers both from its id.
 */
package cz.drabevex.mvc.bean.core;

public interface SimpleBean {

	boolean empty();

	boolean notEmpty();
}
