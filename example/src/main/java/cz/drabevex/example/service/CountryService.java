/*
 * Countries stored in the country table. The constructor hands the base service the table, a row
 * mapper and the name and code columns, which values() fills in the same order; list() returns all
 * countries sorted by name.
 */
package cz.drabevex.example.service;

import cz.drabevex.example.beans.Country;
import cz.drabevex.mvc.bean.core.ExampleBean;
import cz.drabevex.mvc.interfaces.SimpleListService;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Countries: edited by {@code CountryBeanContext} (found by the name {@code countryService}),
 * listed whole by {@code CountryListContext}.
 */
public class CountryService extends JdbcBeanService<Country, ExampleBean> implements SimpleListService<Country> {

	public CountryService(JdbcTemplate jdbc) {
		// The columns "name", "code" must keep the order of values() below, since both insert and
		// update bind them by position.
		super(jdbc, "country", (rs, i) -> {
			final Country country = new Country();
			country.setId(rs.getInt("id"));
			country.setName(rs.getString("name"));
			country.setCode(rs.getString("code"));
			return country;
		}, "name", "code");
	}

	public Country create() {
		return new Country();
	}

	public ExampleBean createExample() {
		return new ExampleBean();
	}

	public List<Country> list() {
		final ExampleBean example = createExample();
		// Sorting by name only; the base service appends id, so countries with equal names keep a
		// fixed order.
		example.setOrderByClause("name");
		return list(example);
	}

	@Override
	protected Object[] values(Country country) {
		return new Object[] {country.getName(), country.getCode()};
	}

	/**
	 * The copy leaves the id unset and carries only name and code.
	 */
	public Country copy(Country country) {
		final Country copy = new Country();
		copy.setName(country.getName());
		copy.setCode(country.getCode());
		return copy;
	}
}
