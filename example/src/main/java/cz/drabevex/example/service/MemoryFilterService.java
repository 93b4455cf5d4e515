/*
 * Keeps saved list filters in two concurrent maps sharing one id: the filter and the module name
 * it was saved under. Filters are copied on the way in and out, so callers never hold the stored
 * instance. Ids come from an in-memory counter starting at 1, and everything is lost when the
 * service is recreated.
 */
package cz.drabevex.example.service;

import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.filters.ExampleListFilter;
import cz.drabevex.mvc.interfaces.FilterService;
import cz.drabevex.mvc.util.CollectionUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Saved list filters in memory: each is kept as a copy with the module it was saved for.
 */
@SuppressWarnings("rawtypes")
public class MemoryFilterService implements FilterService<ExampleListFilter> {

	private final AtomicInteger ids = new AtomicInteger();
	private final Map<Integer, ExampleListFilter> filters = CollectionUtils.newConcurrentMap();
	private final Map<Integer, String> modules = CollectionUtils.newConcurrentMap();

	public ExampleListFilter getFilterById(Integer id) {
		return id == null ? null : copy(filters.get(id));
	}

	public ExampleListFilter getFilterByName(String name, String module) {
		for (Map.Entry<Integer, ExampleListFilter> entry : filters.entrySet()) {
			// The name must match exactly; the module check also accepts a saved dotted name
			// ending in this module, and the first match found in map iteration order wins.
			if (entry.getValue().getName().equals(name) && isModule(modules.get(entry.getKey()), module)) {
				return copy(entry.getValue());
			}
		}
		return null;
	}

	public void saveFilter(ExampleListFilter filter, String module) {
		// A filter that already has an id keeps it, so saving it again replaces the stored copy
		// and its module.
		if (filter.getId() == null) {
			filter.setId(ids.incrementAndGet());
		}
		filters.put(filter.getId(), copy(filter));
		modules.put(filter.getId(), module);
	}

	public void deleteFilter(Integer id) {
		filters.remove(id);
		modules.remove(id);
	}

	/** A filter saved for "a.b.Module" (namespace a/b/) is the module's too. */
	private static boolean isModule(String saved, String module) {
		// E.g. a filter saved as "a.b.Customer" matches module "Customer", while one saved as
		// "Customer" matches only "Customer".
		return saved != null && (saved.equals(module) || saved.endsWith("." + module));
	}

	private static ExampleListFilter copy(ExampleListFilter filter) {
		if (filter == null) {
			return null;
		}
		final ExampleListFilter copy = new ExampleListFilter();
		Binder.copyBeanProperties(filter, copy);
		if (filter.getSearchProperties() != null) {
			// The search properties array gets its own clone, so the stored copy and the caller's
			// filter do not share it.
			copy.setSearchProperties(filter.getSearchProperties().clone());
		}
		return copy;
	}
}
