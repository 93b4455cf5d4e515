/*
 * Turns the filter's search and ordering settings into criteria on an example bean.
 * fillExampleBean copies the order clause and normalizes the bean. Then, for each target property,
 * it hands every pipe-separated search alternative to the bean as a prefix pattern. A property
 * written as "a+b" spans several columns, so the query is also cut at whitespace into each ordered
 * way of spreading its words over those columns. The filter also carries its own id and name and a
 * dirty flag used while editing.
 */
package cz.drabevex.mvc.filters;

import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.bean.core.BeanWithId;
import cz.drabevex.mvc.bean.core.EditableBean;
import cz.drabevex.mvc.bean.core.ExampleBean;
import cz.drabevex.mvc.dwr.MVCBeanConverter;
import cz.drabevex.mvc.util.CollectionUtils;

import java.util.Collection;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.directwebremoting.annotations.DataTransferObject;

@DataTransferObject(converter=MVCBeanConverter.class)
public class ExampleListFilter<BE extends ExampleBean> extends SimpleListFilter implements BeanWithId<Integer>, EditableBean {
	private Integer id;
	private String name;
	private boolean dirty = false;

	public BE fillExampleBean(BE example) {
		// A null, empty or whitespace-only clause leaves the bean's own ordering untouched.
		if (orderByClause != null && orderByClause.trim().length() != 0)
			example.setOrderByClause(orderByClause);
		example.normalize();
		if (StringUtils.isNotEmpty(searchString)){
			// An explicit property array takes precedence. A comma list in searchProperty is the
			// second choice, and only after that is searchProperty used as a single name.
			if (searchProperties != null){
				for (String property : searchProperties){
					setSearchString(example, property);
				}
				return example;
			} 
			if (searchProperty.contains(",")){
				for (String property : searchProperty.split(",")) {
					setSearchString(example, property);
				}
				return example;
			}
			setSearchString(example, searchProperty);
		}
		return example;
	}

	private void setSearchString(BE example, String property) {
		// Each '|'-separated part of the search string is applied on its own. For a plain property
		// the part gets a trailing '%', so it matches as a prefix.
		for (String queryFragment : searchString.split("[|]")) {
			if (property.contains("+")) {
				final String[] propertyFragments = property.split("[+]");
				for (final String[] query : queryPermutations(queryFragment, " ", propertyFragments.length)) {
					example.setSearchString(propertyFragments, query);
				}				
			} else {
				example.setSearchString(property, queryFragment + "%");				
			}
		}		
	}
	
	/**
	 * Builds the candidate splits recursively. Each cut made after a word takes that prefix plus
	 * '%' and pairs it with every split of the trimmed tail into one fewer part. Runs of
	 * delimiters are joined to the following word, so cuts fall only after words. Example: "a b"
	 * with length 2 yields ["a%","b%"] and ["a b%"]. Arrays can be shorter than length when the
	 * query runs out of words.
	 */
	private Collection<String[]> queryPermutations(final String query, final String delimiters, final int length) {
		Collection<String[]> result = CollectionUtils.newList();
		String queryFragment = "";
		if (length == 1) {
			result.add(new String[] { query + "%" });
			return result;			
		}
		for (StringTokenizer tok = new StringTokenizer(query, delimiters, true); tok.hasMoreElements();) {
			String elt = (String) tok.nextElement();
			while (StringUtils.isBlank(elt) && tok.hasMoreElements()) {
				elt += tok.nextElement();
			}
			queryFragment += elt;
			final String queryTail = query.substring(queryFragment.length());
			if (StringUtils.isNotBlank(queryTail))
				for (String[] tailPermutation : queryPermutations(queryTail.trim(), delimiters, length - 1)) {
					String[] queryFragments = new String[tailPermutation.length + 1];
					queryFragments[0] = queryFragment + "%";
					System.arraycopy(tailPermutation, 0, queryFragments, 1, tailPermutation.length);
					result.add(queryFragments);
				}
			else
				result.add(new String[] { queryFragment + "%" });
		}
		return result;
	}
	
	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	/**
	 * An id of null or 0 counts as empty.
	 */
	public boolean empty() {
		return getId() == null || getId().intValue() == 0;
	}

	public void touch() {
		dirty = true;
	}

	public void untouch() {
		dirty = false;
	}
	
	/**
	 * A filter with a non-zero id reports dirty whether or not touch was called.
	 */
	public boolean dirty() {
		return notEmpty() || dirty;
	}

	@Override
	public String toString() {
		return "{" + Binder.toJSON(this) + "}";
	}

}
