package cz.drabevex.mvc.bean.core;

import cz.drabevex.mvc.util.CollectionUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Search criteria of a bean service: required criteria (all must hold), search alternatives (a
 * row matches if any alternative holds; every property pattern of an alternative must match),
 * ordering and the limit and offset of the rows.
 */
public class ExampleBean {

	/**
	 * Kept in insertion order; setting a property again replaces its value but keeps its first
	 * position.
	 */
	private final Map<String, Object> requiredCriteria = new LinkedHashMap<String, Object>();
	private final List<Map<String, String>> searchAlternatives = CollectionUtils.newList();
	private String orderByClause;
	private Integer limit;
	private Integer offset;

	/**
	 * The property must equal the value.
	 */
	public void createRequiredCriteria(String property, Object value) {
		requiredCriteria.put(property, value);
	}

	/**
	 * Adds the alternative: the property matches the pattern ("%" is any text).
	 */
	public void setSearchString(String property, String pattern) {
		setSearchString(new String[] {property}, new String[] {pattern});
	}

	/**
	 * Adds the alternative: each property matches its pattern (properties past the last pattern
	 * are left out).
	 */
	public void setSearchString(String[] properties, String[] patterns) {
		Map<String, String> alternative = new LinkedHashMap<String, String>();
		// Stops at the shorter array: three properties and two patterns give an alternative of
		// two.
		for (int i = 0; i < properties.length && i < patterns.length; i++) {
			// Names are trimmed but patterns are not; a repeated name keeps its last pattern.
			alternative.put(properties[i].trim(), patterns[i]);
		}
		searchAlternatives.add(alternative);
	}

	/**
	 * Drops the required criteria whose value is null or blank.
	 */
	public void normalize() {
		for (Iterator<Object> i = requiredCriteria.values().iterator(); i.hasNext();) {
			Object value = i.next();
			// Tested through toString, so 0 and false stay while an empty string is dropped.
			if (value == null || StringUtils.isBlank(value.toString())) {
				i.remove();
			}
		}
	}

	public Map<String, Object> getRequiredCriteria() {
		// The live map is returned, so changes made through it act on these criteria.
		return requiredCriteria;
	}

	public List<Map<String, String>> getSearchAlternatives() {
		return searchAlternatives;
	}

	public String getOrderByClause() {
		return orderByClause;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}
}
