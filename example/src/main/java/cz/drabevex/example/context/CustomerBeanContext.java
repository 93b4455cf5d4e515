/*
 * Customer form context: a callback keyed by the status property keeps the discount consistent
 * with the status, and after the bean loads, the customer's name is put into the context map for
 * the page title.
 */
package cz.drabevex.example.context;

import cz.drabevex.example.beans.Customer;
import cz.drabevex.example.beans.CustomerExample;
import cz.drabevex.example.beans.CustomerStatus;
import cz.drabevex.mvc.context.BeanContext;
import cz.drabevex.mvc.interfaces.BeanCallback;
import cz.drabevex.mvc.interfaces.Component;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.directwebremoting.annotations.Param;
import org.directwebremoting.annotations.RemoteProxy;
import org.directwebremoting.spring.SpringCreator;

/**
 * Form of one customer, titled with the customer's name (the model's {@code ${customerName}}). A
 * status other than VIP clears the discount.
 */
@RemoteProxy(creator = SpringCreator.class, creatorParams = @Param(name = "beanName", value = "customerBeanContext"))
public class CustomerBeanContext extends BeanContext<Customer, CustomerExample> {

	public CustomerBeanContext() {
		// The callback is registered under the property name "status"; it nulls the discount for
		// any status but VIP, including null, and returns true.
		setCallbacks(Collections.<String, Component>singletonMap("status", (BeanCallback<Customer>) (context, bean, messages) -> {
			if (bean.getStatus() != CustomerStatus.VIP) bean.setDiscount(null);
			return true;
		}));
	}

	@Override
	protected void initBeanAfterLoad(HttpServletRequest request) {
		// defaultString turns a null name, as on a new customer, into an empty title instead of a
		// missing key; with no bean the key is not set at all.
		if (bean != null) contextMap.put("customerName", StringUtils.defaultString(bean.getName()));
	}
}
