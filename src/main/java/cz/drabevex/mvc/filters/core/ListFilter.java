package cz.drabevex.mvc.filters.core;

/**
 * Filter of a list screen: search and ordering.
 */
public interface ListFilter {

	/**
	 * Property the list is searched by, and its ordering clause.
	 */
	String getSearchProperty();

	String getOrderByClause();
}
