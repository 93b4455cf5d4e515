package cz.drabevex.example.context;

import cz.drabevex.example.beans.Country;
import cz.drabevex.mvc.context.GenericBeanContext;

import org.directwebremoting.annotations.Param;
import org.directwebremoting.annotations.RemoteProxy;
import org.directwebremoting.spring.SpringCreator;

/**
 * Form of one country; its service is the bean {@code countryService}, found by name.
 */
@RemoteProxy(creator = SpringCreator.class, creatorParams = @Param(name = "beanName", value = "countryBeanContext"))
public class CountryBeanContext extends GenericBeanContext<Country, Integer> {

	@Override
	protected Integer resolveId(String id) {
		// Null or blank gives 0; other text is trimmed (" 12 " gives 12) and must be a whole
		// number, or Integer.valueOf throws NumberFormatException.
		return id == null || id.trim().length() == 0 ? 0 : Integer.valueOf(id.trim());
	}
}
