package cz.drabevex.example.context;

import cz.drabevex.mvc.filters.SimpleListFilter;
import cz.drabevex.mvc.interfaces.BeanFilter;
import cz.drabevex.mvc.interfaces.ListContextApi;
import cz.drabevex.mvc.messages.Messages;

/**
 * List filter "startsWith": rows whose name starts with the first property; at init the list's
 * search property defaults to the name.
 */
public class NameFilter implements BeanFilter<Object, SimpleListFilter> {

	public String actionName() {
		return "startsWith";
	}

	public void init(ListContextApi<Object> context, SimpleListFilter filter) {
		if (filter.getSearchProperty() == null) filter.setSearchProperty("name");
	}

	public void process(ListContextApi<Object> context, SimpleListFilter filter, String[] properties, Messages messages) {
		// Replaces the list's search properties, so only the name is searched.
		filter.setSearchProperties(new String[] {"name"});
		// Only the first property is used; an empty array throws ArrayIndexOutOfBoundsException.
		filter.setSearchString(properties[0]);
	}
}
