package cz.drabevex.example.context;

import cz.drabevex.example.beans.Country;
import cz.drabevex.mvc.context.SimpleListContext;

import org.directwebremoting.annotations.Param;
import org.directwebremoting.annotations.RemoteProxy;
import org.directwebremoting.spring.SpringCreator;

/**
 * List of all countries.
 */
@RemoteProxy(creator = SpringCreator.class, creatorParams = @Param(name = "beanName", value = "countryListContext"))
public class CountryListContext extends SimpleListContext<Country> {
}
