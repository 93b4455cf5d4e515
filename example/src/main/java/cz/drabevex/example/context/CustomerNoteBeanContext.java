package cz.drabevex.example.context;

import cz.drabevex.example.beans.Customer;
import cz.drabevex.example.beans.CustomerNote;
import cz.drabevex.mvc.bean.core.ExampleBean;
import cz.drabevex.mvc.context.BeanContext;

import javax.servlet.http.HttpServletRequest;

import org.directwebremoting.annotations.Param;
import org.directwebremoting.annotations.RemoteProxy;
import org.directwebremoting.spring.SpringCreator;

/**
 * Form of one note of a customer ({@code /CustomerNote.form?CustomerNoteId=..&CustomerId=..}); the
 * customer is its parent context. A new note belongs to that customer.
 */
@RemoteProxy(creator = SpringCreator.class, creatorParams = @Param(name = "beanName", value = "customerNoteBeanContext"))
public class CustomerNoteBeanContext extends BeanContext<CustomerNote, ExampleBean> {

	@Override
	protected void initBeanAfterLoad(HttpServletRequest request) {
		// The parent customer, if any, is kept in the context map under "Customer".
		final Object customer = contextMap.get("Customer");
		// Only a note without a customer gets the parent's id; an existing note keeps its own.
		if (bean != null && bean.getMasterId() == null && customer instanceof Customer) {
			bean.setMasterId(((Customer) customer).getId());
		}
	}
}
