/*
 * Service returning its beans as one list, given no arguments.
 */
package cz.drabevex.mvc.interfaces;

import java.util.List;

public interface SimpleListService<B> extends Service<B> {

	List<B> list();
}
