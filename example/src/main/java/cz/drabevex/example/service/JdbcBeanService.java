/*
 * Generic table access for the example's services. Subclasses supply the table name, a row mapper,
 * the non-id columns and values() in matching order, and may override complete to load what a row
 * does not hold. get, list, save and delete build SQL from these and bind every value as a
 * parameter; only the table, column names and the example's order-by clause go into the SQL text.
 */
package cz.drabevex.example.service;

import static cz.drabevex.mvc.util.CollectionUtils.newList;

import cz.drabevex.mvc.bean.Bean;
import cz.drabevex.mvc.bean.core.ExampleBean;
import cz.drabevex.mvc.interfaces.BeanService;
import cz.drabevex.mvc.util.ColumnUtils;
import cz.drabevex.mvc.util.TextUtils;

import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Bean service over one table: the example's criteria become SQL with {@code ?} parameters, its
 * order-by clause (already SQL) is used as it is.
 *
 * @param <B> bean type
 * @param <BE> example type
 */
public abstract class JdbcBeanService<B extends Bean, BE extends ExampleBean> implements BeanService<B, BE> {

	protected final JdbcTemplate jdbc;
	private final String table;
	/**
	 * Column whitelist: every property an example names must resolve to one of these or to id.
	 */
	private final List<String> columns;
	private final RowMapper<B> mapper;

	/**
	 * @param columns the table's columns but id, in the order of {@link #values(Bean)}
	 */
	protected JdbcBeanService(JdbcTemplate jdbc, String table, RowMapper<B> mapper, String... columns) {
		this.jdbc = jdbc;
		this.table = table;
		this.mapper = mapper;
		this.columns = Arrays.asList(columns);
	}

	/** @return the column values of the bean, in the order of the columns */
	protected abstract Object[] values(B bean);

	public B get(Integer id) {
		final List<B> found = jdbc.query("SELECT * FROM " + table + " WHERE id = ?", mapper, id);
		// Only a bean found here goes through complete; list results do not, unless a subclass's
		// list calls it.
		return found.isEmpty() ? null : complete(found.get(0));
	}

	/** Loads what the row does not hold (lists of the bean). */
	protected B complete(B bean) {
		return bean;
	}

	public List<B> list(BE example) {
		final StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table);
		final List<Object> args = newList();
		String glue = " WHERE ";
		// Required criteria become equality tests joined by AND; an enum value binds as its
		// constant name, matching how the services store enums.
		for (Map.Entry<String, Object> criterion : example.getRequiredCriteria().entrySet()) {
			sql.append(glue).append(column(criterion.getKey())).append(" = ?");
			final Object value = criterion.getValue();
			args.add(value instanceof Enum ? ((Enum<?>) value).name() : value);
			glue = " AND ";
		}
		final List<String> alternatives = newList();
		// Each search alternative ANDs case-insensitive LIKE tests of its properties, and the
		// alternatives are ORed; e.g. {name: "a%"} and {email: "b%"} give ((LOWER(name) LIKE
		// LOWER(?)) OR (LOWER(email) LIKE LOWER(?))) with the patterns bound in that order.
		for (Map<String, String> alternative : example.getSearchAlternatives()) {
			final List<String> patterns = newList();
			for (Map.Entry<String, String> pattern : alternative.entrySet()) {
				patterns.add("LOWER(" + column(pattern.getKey()) + ") LIKE LOWER(?)");
				args.add(pattern.getValue());
			}
			alternatives.add("(" + TextUtils.join(" AND ", patterns) + ")");
		}
		// glue is still " WHERE " when no required criterion was added, so the search group then
		// opens the where clause itself.
		if (!alternatives.isEmpty()) {
			sql.append(glue).append('(').append(TextUtils.join(" OR ", alternatives)).append(')');
		}
		final String orderBy = example.getOrderByClause();
		// id is always the last sort key, so rows with equal sort values keep a fixed order from
		// page to page.
		sql.append(" ORDER BY ").append(orderBy != null && orderBy.trim().length() > 0 ? orderBy + ", id" : "id");
		// LIMIT and OFFSET are bound after all criterion values, in the same order they are
		// appended to the SQL.
		if (example.getLimit() != null) {
			sql.append(" LIMIT ?");
			args.add(example.getLimit());
		}
		if (example.getOffset() != null) {
			sql.append(" OFFSET ?");
			args.add(example.getOffset());
		}
		return jdbc.query(sql.toString(), mapper, args.toArray());
	}

	/** @return the column of a property; a property of no column is refused */
	private String column(String property) {
		// id is accepted as it is; any other property goes through the property-to-column
		// conversion and must land on a registered column.
		final String column = "id".equals(property) ? "id" : ColumnUtils.getColumnNameForProperty(property);
		if (!"id".equals(column) && !columns.contains(column)) {
			throw new IllegalArgumentException("unknown property " + property);
		}
		return column;
	}

	public void save(B bean) {
		final Object[] values = values(bean);
		// An empty bean is inserted and receives the generated id; any other is updated by id with
		// all columns.
		if (bean.empty()) {
			final String sql = "INSERT INTO " + table + " (" + TextUtils.join(", ", columns) + ") VALUES ("
					+ TextUtils.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
			final KeyHolder key = new GeneratedKeyHolder();
			jdbc.update(con -> {
				// Asks the driver to return the id column, which the key holder then carries.
				final PreparedStatement ps = con.prepareStatement(sql, new String[] {"id"});
				new ArgumentPreparedStatementSetter(values).setValues(ps);
				return ps;
			}, key);
			bean.setId(key.getKey().intValue());
		} else {
			// The id is appended after the column values, e.g. (name, code, id) for SET name = ?,
			// code = ? WHERE id = ?.
			final Object[] args = Arrays.copyOf(values, values.length + 1);
			args[values.length] = bean.getId();
			jdbc.update("UPDATE " + table + " SET " + TextUtils.join(" = ?, ", columns) + " = ? WHERE id = ?", args);
		}
	}

	public void delete(B bean) {
		// Deletes only this table's row; rows elsewhere that refer to it are left as they are.
		jdbc.update("DELETE FROM " + table + " WHERE id = ?", bean.getId());
	}
}
