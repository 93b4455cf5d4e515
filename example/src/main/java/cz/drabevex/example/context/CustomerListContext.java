package cz.drabevex.example.context;

import cz.drabevex.example.beans.Customer;
import cz.drabevex.example.beans.CustomerExample;
import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.context.ListContext;

import java.util.List;

import org.directwebremoting.annotations.Param;
import org.directwebremoting.annotations.RemoteProxy;
import org.directwebremoting.spring.SpringCreator;

/**
 * List of customers with paging, search and saved filters.
 */
@RemoteProxy(creator = SpringCreator.class, creatorParams = @Param(name = "beanName", value = "customerListContext"))
public class CustomerListContext extends ListContext<Customer, CustomerExample> {

	/** Values of the search property (the name when none) that start with the query. */
	@Override
	protected void getAutocompleteChoices(String query, String property, List<String> result) {
		final String p = property == null ? "name" : property;
		final CustomerExample example = getBeanService().createExample();
		// The trailing % makes a prefix match, which JdbcBeanService compares with LOWER on both
		// sides; % or _ in the query act as wildcards too.
		example.setSearchString(p, query + "%");
		for (Customer customer : getBeanService().list(example)) {
			// A null value becomes the text "null"; duplicate values are all added.
			result.add(String.valueOf(Binder.get(customer, p)));
		}
	}
}
