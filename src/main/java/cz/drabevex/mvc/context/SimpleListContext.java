package cz.drabevex.mvc.context;

import cz.drabevex.mvc.filters.SimpleListFilter;
import cz.drabevex.mvc.filters.core.ListFilter;
import cz.drabevex.mvc.interfaces.Action;
import cz.drabevex.mvc.interfaces.BeanFilter;
import cz.drabevex.mvc.interfaces.SimpleListService;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.directwebremoting.annotations.RemoteMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleListContext<B> extends
		BaseListContext<B, SimpleListService<B>, Integer> {

	private static final Logger log = LoggerFactory.getLogger(
			SimpleListContext.class);

	@RemoteMethod
	@Override
	public List<B> loadList() {
		this.list = getBeanService().list();
		return postprocessPaging();
	}

	@RemoteMethod
	public List<B> filterList(String query, String[] properties) {
		// Filtering resets paging to the first page but returns the current list as it stands.
		if (pageInfo.pagingOn) pageInfo.reset();
		return this.list;
	}

	/**
	 * Common method for executing filter actions.
	 *
	 * @param properties properties of the found bean
	 * @return list of transferred items prepared for One-page GUI
	 */
	@RemoteMethod
	public List<B> invokeFilter(String name, String[] properties) {
		// Paging is reset before filtering so the new result starts at the first page.
		if (pageInfo.pagingOn) pageInfo.reset();
		final Action action = actions.get(name);
		// Unknown names and actions that are not BeanFilter skip filtering; the list is still
		// reloaded.
		if (action instanceof BeanFilter) {
			BeanFilter<B, ? super ListFilter> filterAction = (BeanFilter<B, ? super ListFilter>) action;
			filterAction.process(this, getFilter(), properties, messages);
		}
		return loadList();
	}

	/**
	 * Row deletion is not done here; the current list is returned unchanged.
	 *
	 * @param rowNum position of the deleted item in the list
	 * @return resulting list
	 */

	@RemoteMethod
	public List<B> deleteRow(int rowNum) {
		return this.list;
	}

	/**
	 * List filter with filter values, hitlist and orderby clause
	 */
	private ListFilter filter = new SimpleListFilter();

	public ListFilter getFilter() {
		return filter;
	}

	public void setFilter(ListFilter filter) {
		this.filter = filter;
	}

	@Override
	protected Integer resolveId(String id) {
		// An empty or null id resolves to 0; a non-numeric id throws NumberFormatException.
		return StringUtils.isNotEmpty(id) ? new Integer(id) : 0;
	}

	@Override
	protected String getSortProperty() {
		return getFilter().getSearchProperty() != null ? getFilter().getSearchProperty() :
				"";
	}

	@Override
	protected String getSortDirection() {
		// Descending only when the order-by clause starts with a word, whitespace and "desc", e.g.
		// "nazev desc"; anything else, including null, sorts ascending.
		return getFilter().getOrderByClause() != null &&
				getFilter().getOrderByClause().matches("^\\w+\\sdesc.*$") ? "desc" : "asc";
	}
}
