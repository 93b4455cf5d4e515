package cz.drabevex.example.context;

import cz.drabevex.example.beans.Customer;
import cz.drabevex.example.beans.CustomerExample;
import cz.drabevex.mvc.context.ListContext;

import org.directwebremoting.annotations.Param;
import org.directwebremoting.annotations.RemoteProxy;
import org.directwebremoting.spring.SpringCreator;

/**
 * List of customers with paging, search and saved filters.
 */
@RemoteProxy(creator = SpringCreator.class, creatorParams = @Param(name = "beanName", value = "customerListContext"))
public class CustomerListContext extends ListContext<Customer, CustomerExample> {
}
