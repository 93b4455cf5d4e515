package cz.drabevex.example;

import cz.drabevex.example.service.CountryService;
import cz.drabevex.example.service.CustomerNoteService;
import cz.drabevex.example.service.CustomerService;
import cz.drabevex.example.service.MemoryFilterService;
import cz.drabevex.mvc.spring.SpringBean;
import cz.drabevex.mvc.spring.SpringBeans;
import cz.drabevex.mvc.spring.SpringFactory;

import javax.sql.DataSource;

import org.directwebremoting.spring.SpringCreator;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The example's services (root context, found through {@code mvc.base.package}). The data source
 * and the contexts are in {@code context/applicationContext.xml}.
 * <p>
 * It also hands DWR's {@link SpringCreator} this root context: without it SpringCreator looks the
 * context up through a Spring 4 method that Spring 5 no longer has. The context object stays the
 * same when /Config refreshes it, so the creator keeps finding the current beans.
 */
@SpringBeans
public class ExampleConfig implements ApplicationContextAware {

	/**
	 * A field rather than a factory method, since MemoryFilterService needs no constructor
	 * arguments.
	 */
	@SpringBean
	MemoryFilterService filterService;

	@SpringFactory
	public JdbcTemplate jdbcTemplate(DataSource dataSource) {
		return new JdbcTemplate(dataSource);
	}

	@SpringFactory
	public CustomerNoteService customerNoteService(JdbcTemplate jdbcTemplate) {
		return new CustomerNoteService(jdbcTemplate);
	}

	/**
	 * The customer service saves and loads notes through this same note service bean.
	 */
	@SpringFactory
	public CustomerService customerService(JdbcTemplate jdbcTemplate, CustomerNoteService customerNoteService) {
		return new CustomerService(jdbcTemplate, customerNoteService);
	}

	@SpringFactory
	public CountryService countryService(JdbcTemplate jdbcTemplate) {
		return new CountryService(jdbcTemplate);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		// The override is static, so it serves every SpringCreator in the application, including
		// the remote proxies of the context classes.
		SpringCreator.setOverrideBeanFactory(applicationContext);
	}
}
