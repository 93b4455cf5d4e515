/*
 * Holds the plain search settings of a list filter as a bean that DWR converts through
 * MVCBeanConverter: the search text, one or several property names, the ordering and a case flag.
 * ExampleListFilter reads these protected fields directly when it builds its criteria.
 */
package cz.drabevex.mvc.filters;

import cz.drabevex.mvc.dwr.MVCBeanConverter;
import cz.drabevex.mvc.filters.core.ListFilter;

import org.directwebremoting.annotations.DataTransferObject;

@DataTransferObject(converter=MVCBeanConverter.class)
public class SimpleListFilter implements ListFilter {
	protected boolean caseSensitive = false;
	protected String searchString;
	protected String searchProperty;
	protected String[] searchProperties;
	protected String orderByClause;

	public boolean isCaseSensitive() { return caseSensitive; }
	public void setCaseSensitive(boolean caseSensitive) { this.caseSensitive = caseSensitive; }
	
	public String getSearchString() { return searchString; }
	public void setSearchString(String searchString) { this.searchString = searchString; }

	public void setOrderByClause(String orderByClause) { this.orderByClause = orderByClause; }

	/**
	 * Stores the name trimmed, so " name " and "name" behave alike, and null stays null.
	 */
	public void setSearchProperty(String property) {
		if (property != null)
			searchProperty = property.trim();
		else
			searchProperty = null;
	}

	/**
	 * Trims the elements in place, so the array the caller passed in is changed as well.
	 */
	public void setSearchProperties(String[] searchProperties) {
		this.searchProperties = searchProperties;
		if (this.searchProperties != null)
			for (int i = 0; i < this.searchProperties.length; i++) this.searchProperties[i] = this.searchProperties[i].trim();
	}

	public String[] getSearchProperties() { return searchProperties; }

	public String getSearchProperty() { return searchProperty; }

	public String getOrderByClause() { return orderByClause; }

	/**
	 * Never empty by default. notEmpty calls empty, so a subclass that overrides empty also
	 * changes notEmpty.
	 */
	public boolean empty() { return false; }

	public boolean inner() { return true; }

	public boolean notEmpty() {	return ! empty(); }

	public void makeInner() { }
	
}
