/*
 * Country list for DWR: it loads every country through the base class, then narrows the loaded
 * list in memory by name prefix before paging is applied.
 */
package cz.drabevex.example.context;

import cz.drabevex.example.beans.Country;
import cz.drabevex.mvc.context.SimpleListContext;
import cz.drabevex.mvc.filters.SimpleListFilter;

import java.util.List;

import org.directwebremoting.annotations.Param;
import org.directwebremoting.annotations.RemoteMethod;
import org.directwebremoting.annotations.RemoteProxy;
import org.directwebremoting.spring.SpringCreator;

/**
 * List of all countries; a filter's search string keeps those whose name starts with it.
 */
@RemoteProxy(creator = SpringCreator.class, creatorParams = @Param(name = "beanName", value = "countryListContext"))
public class CountryListContext extends SimpleListContext<Country> {

	@Override
	@RemoteMethod
	public List<Country> loadList() {
		// Fills the inherited list field; the filtering below works on that field in place.
		super.loadList();
		final String prefix = ((SimpleListFilter) getFilter()).getSearchString();
		// A null search string keeps all rows; the match is case-sensitive, so "ge" does not keep
		// "Germany".
		if (prefix != null) list.removeIf(country -> !country.getName().startsWith(prefix));
		return postprocessPaging();
	}
}
