package cz.drabevex.mvc.interfaces;

/**
 * Stores the users' named list filters.
 */
public interface FilterService<F> {

	/**
	 * Filters are named per module; lookup is by id or name.
	 */
	F getFilterById(Integer id);

	F getFilterByName(String name, String module);

	void saveFilter(F filter, String module);

	void deleteFilter(Integer id);
}
