package cz.drabevex.example.context;

import cz.drabevex.example.beans.Customer;
import cz.drabevex.example.beans.CustomerExample;
import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.filters.ExampleListFilter;
import cz.drabevex.mvc.interfaces.ListAction;
import cz.drabevex.mvc.interfaces.ListContextApi;
import cz.drabevex.mvc.messages.Messages;

/**
 * List action "template": keeps a copy of the current filter as the customer list's filter
 * template, which the next submitFilter applies once.
 */
public class FilterTemplateAction implements ListAction<Customer> {

	public String actionName() {
		return "template";
	}

	public boolean process(ListContextApi<Customer> context, String[] params, Messages messages) {
		// The cast limits this action to CustomerListContext; any other list throws
		// ClassCastException.
		final CustomerListContext list = (CustomerListContext) context;
		final ExampleListFilter<CustomerExample> template = new ExampleListFilter<CustomerExample>();
		// The template is a separate filter object, so later changes to the live filter's own
		// properties do not reach it.
		Binder.copyBeanProperties(list.getFilter(), template);
		list.getFilterRepository().saveFilter(list.getFilterTemplateSessionKey(), template);
		return true;
	}
}
