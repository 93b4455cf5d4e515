package cz.drabevex.mvc.interfaces;

import cz.drabevex.mvc.filters.core.ListFilter;

/**
 * Keeps the current list filters of a user under keys.
 */
public interface ListFilterRepository {

	ListFilter loadFilter(String key);

	void saveFilter(String key, ListFilter filter);

	void removeFilter(String key);

	/**
	 * Until {@link #activate()}, saveFilter does nothing.
	 */
	void disable();

	/**
	 * Makes saveFilter store filters again.
	 */
	void activate();
}
