package cz.drabevex.example.context;

import cz.drabevex.example.beans.Customer;
import cz.drabevex.example.beans.CustomerExample;
import cz.drabevex.mvc.context.BeanContext;

import org.directwebremoting.annotations.Param;
import org.directwebremoting.annotations.RemoteProxy;
import org.directwebremoting.spring.SpringCreator;

/**
 * Form of one customer.
 */
@RemoteProxy(creator = SpringCreator.class, creatorParams = @Param(name = "beanName", value = "customerBeanContext"))
public class CustomerBeanContext extends BeanContext<Customer, CustomerExample> {
}
