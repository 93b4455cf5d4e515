/*
 * Keeps one filter map per HTTP session, stored as a session attribute under the class name and
 * created by getInstance on first use. Saving can be switched off and on; loads and removals
 * ignore that switch.
 */
package cz.drabevex.mvc.dwr.context;

import cz.drabevex.mvc.filters.core.ListFilter;
import cz.drabevex.mvc.interfaces.ListFilterRepository;
import cz.drabevex.mvc.util.CollectionUtils;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * List filters of one HTTP session, stored in it.
 */
public class DwrListFilterRepository implements ListFilterRepository, Serializable {

	private static final long serialVersionUID = 1L;

	private static final String SESSION_KEY = DwrListFilterRepository.class.getName();

	/**
	 * Concurrent map, because parallel requests of the same session can reach the same repository.
	 */
	private final Map<String, ListFilter> filters = CollectionUtils.newConcurrentMap();

	private volatile boolean disabled = false;

	public static DwrListFilterRepository getInstance(HttpSession session) {
		// Locking on the session object makes the check-then-set atomic among threads holding that
		// same object, so two first requests do not create two repositories.
		synchronized (session) {
			DwrListFilterRepository repository = (DwrListFilterRepository) session.getAttribute(SESSION_KEY);
			if (repository == null) {
				repository = new DwrListFilterRepository();
				session.setAttribute(SESSION_KEY, repository);
			}
			return repository;
		}
	}

	public ListFilter loadFilter(String key) {
		return filters.get(key);
	}

	public void saveFilter(String key, ListFilter filter) {
		if (!disabled) {
			filters.put(key, filter);
		}
	}

	public void removeFilter(String key) {
		filters.remove(key);
	}

	public void disable() {
		disabled = true;
	}

	public void activate() {
		disabled = false;
	}
}
