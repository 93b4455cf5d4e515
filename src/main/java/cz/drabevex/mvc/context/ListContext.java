package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.bean.core.ExampleBean;
import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.dwr.context.DwrListFilterRepository;
import cz.drabevex.mvc.dwr.util.PageUtil;
import cz.drabevex.mvc.filters.ExampleListFilter;
import cz.drabevex.mvc.filters.SimpleListFilter;
import cz.drabevex.mvc.interfaces.Action;
import cz.drabevex.mvc.interfaces.BeanFilter;
import cz.drabevex.mvc.interfaces.BeanService;
import cz.drabevex.mvc.interfaces.Component;
import cz.drabevex.mvc.interfaces.FilterService;
import cz.drabevex.mvc.interfaces.ListFilterRepository;
import cz.drabevex.mvc.servlet.RequestUtils;
import cz.drabevex.mvc.util.CollectionUtils;
import cz.drabevex.mvc.util.ColumnUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.directwebremoting.Browser;
import org.directwebremoting.WebContextFactory;
import org.directwebremoting.annotations.RemoteMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @param <B> Typ zobrazovaný v listu.
 * @param <BE> Typ filtru (example), který nese atributy jako je <code>limit</code>
 * a <code>offset</code>.
 */
public class ListContext<B extends SimpleBean, BE extends ExampleBean>
		extends BaseListContext<B, BeanService<B, BE>, Integer> {

	private final static Logger log = LoggerFactory.getLogger(ListContext.class);

	protected ExampleListFilter<BE> filter = new ExampleListFilter<BE>();

	protected Map<String, String> columnMapping = Collections.emptyMap();

	protected Map<String, String> searchMapping = Collections.emptyMap();

	/**
	 * Starts as the same object as filter, so until setFilter or setDefaultFilter is called,
	 * changes to filter also change the default.
	 */
	private ExampleListFilter<BE> defaultFilter = filter;

	protected FilterService<ExampleListFilter<BE>> filterService;

	protected ListFilterRepository filterRepository;

	private boolean showSuccessMessages = true;

	@Override
	public void create(HttpServletRequest request, String _pageName) {
		super.create(request, _pageName);
		// The filter is created before paging is read, so setSortProperty in updatePaging writes
		// to the restored filter.
		createFilter(request);
		updatePaging();
	}

	/**
	 * Metoda načte informace o stránkování a řazení z parametrů požadavku.
	 * Použijí se později v <code>loadList()</code>.
	 */
	private void updatePaging() {
		try {
			String module = getModule();
			int _page = RequestUtils.getIntParam(this.requestParameters, module + "_page", 0);
			if (_page > 0) {
				pageInfo.page = _page;
				// Grow or shift the cached window until the requested page falls inside it. Below
				// cacheLimit the window only widens to cacheLimit. Beyond that it moves forward by
				// step(), so the loop ends only if step() is positive.
				while (_page - pageInfo.cacheOffset >= pageInfo.cacheSize) {
					if (_page - pageInfo.cacheOffset >= pageInfo.cacheLimit) {
						pageInfo.cacheOffset += pageInfo.step();
					} else {
						pageInfo.cacheSize = pageInfo.cacheLimit;
					}
				}
			}
			pageInfo.row = RequestUtils.getIntParam(this.requestParameters, module + "_row", 0);
			
			String sortColumn = RequestUtils.getStringParam(requestParameters, module + "_column");
			// The sort direction defaults to asc when only a column is given. The column is also
			// used as the search property.
			if (sortColumn != null) {
				String sortDirection = RequestUtils.getStringParam(requestParameters, module + "_direction");
				if (sortDirection == null) {
					sortDirection = "asc";
				}
				setSearchProperty(sortColumn);
				setSortProperty(sortColumn, sortDirection);
			}
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}

	@Override
	public String getSelectedColumn() {
		return RequestUtils.getStringParam(this.requestParameters, getModule() + "_column");
	}

	@Override
	public String getSelectedDirection() {
		return RequestUtils.getStringParam(this.requestParameters, getModule() + "_direction");
	}

	@Override
	@RemoteMethod
	public void init(HttpServletRequest request, ServletContext context) {
		super.init(request, context);
		try {
			updatePaging();
			initLayout();
			initFilters();
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}

	/**
	 * Pokud je layout popupList, použije se výchozí filtr.
	 */
	protected void initLayout() {
		String layout = (String) this.contextMap.get("layout");
		if (layout != null && "popupList".equals(layout)) {
			pushDefaultFilter();
		}
	}

	/**
	 * Inicializace actionů podle filtru.
	 */
	protected void initFilters() {
		for (Component component : this.components) {
			if (component instanceof BeanFilter) {
				BeanFilter<B, ExampleListFilter<BE>> filterAction = (BeanFilter<B, ExampleListFilter<BE>>) component;
				filterAction.init(this, this.filter);
			}
		}
	}

	/**
	 * Hlavní metoda volaná z DWR a RequestDispatcheru. Vyvolá volání metody
	 * <code>list(BE)</code> v <code>BeanService</code>. Při zapnutém režimu
	 * <code>multiOn</code> předtím resetuje parametry stránkování voláním
	 * <code>pageInfo.reset()</code>. Při zapnutém stránkování nastaví do example
	 * limit a offset podle cachovaných stránek.<br>
	 * Výsledek je uložen do proměnné <code>this.list</code>, aby na něm mohla
	 * pracovat metoda pro smazání řádku <code>deleteRow</code> a potomci.
	 *
	 * @return list aktuální stránky
	 */
	@Override
	@RemoteMethod
	public List<B> loadList() {
		try {
			// In multi mode every load starts from the first page again.
			if (pageInfo.multiOn) {
				pageInfo.reset();
			}
			
			BE example = getBeanService().createExample();
			initializeFilter(example);

			if (pageInfo.pagingOn && pageInfo.cacheSize != 0) {
				// Fetch one row more than the cached pages hold, so the result shows whether a
				// further page exists. Example: cacheSize 3, pageSize 20 gives limit 61 and, with
				// cacheOffset 2, offset 40.
				example.setLimit(pageInfo.cacheSize * pageInfo.pageSize + 1);
				example.setOffset(pageInfo.cacheOffset * pageInfo.pageSize);
			}
			list = getBeanService().list(filter.fillExampleBean(example));

			list = preprocessResult(list);

			return postprocessPaging();
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}

	@RemoteMethod
	public List<B> loadNextPage() {
		try {
			// Only moves the page within the already loaded list; the backend is not queried.
			pageInfo.page++;

			return postprocessPaging();
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}

	/**
	 * Slouží pro inicializaci parametrů v example třídě, nejčastěji extrahuje hodnoty
	 * ze třídy kontextu. Tato metoda je určena potomkům v případě, že nechtějí volat
	 * <code>example.setSomeParameter(contextMap.get("some_parameter"))</code>.
	 */
	protected void initializeFilter(BE example) {

	}

	@RemoteMethod
	public List<B> filterList(String query, String[] properties) {
		try {
			// A new search changes the result set, so cached paging positions are no longer valid.
			if (pageInfo.pagingOn || pageInfo.multiOn) {
				pageInfo.reset();
			}
			filter.setSearchString(query);
			if (properties == null || properties.length == 0) {
				// Výchozí nastavení
				filter.setSearchProperties(null);
				// The default filter follows search property changes so that a reset through
				// useDefaultFilter keeps them.
				this.defaultFilter.setSearchProperties(null);
			} else {
				List<String> propertyList = CollectionUtils.newList();
				for (int i = 0;i < properties.length;i++) {
					// A mapped name can expand to several comma-separated properties; blank
					// entries are skipped.
					if (searchMapping.containsKey(properties[i])) {
						// pokud je to uvedeno v search mapping
						for (String p:searchMapping.get(properties[i]).split(",")) {
							if (StringUtils.isNotBlank(p)) {
								propertyList.add(p);
							}
						}
					} else {
						// v opačném případě to zkusit uložit tak jak je to zadané ve filtru
						if (StringUtils.isNotBlank(properties[i])) {
							propertyList.add(properties[i]);
						}
					}
				}
				// The array is sized exactly, so toArray fills and returns props itself; filter
				// and defaultFilter receive the same array instance.
				String[] props = new String[propertyList.size()];
				filter.setSearchProperties(propertyList.toArray(props));
				this.defaultFilter.setSearchProperties(props);
			}
		} catch (Throwable e) {
			throw dispatchError(e);
		}

		return loadList();
	}

	@RemoteMethod
	public List<B> invokeFilter(String name, String[] properties) {
		try {
			if (pageInfo.pagingOn || pageInfo.multiOn) {
				pageInfo.reset();
			}
			Action action = this.actions.get(name);
			if (action instanceof BeanFilter) {
				BeanFilter<B, ? super SimpleListFilter> filterAction = (BeanFilter<B, ? super SimpleListFilter>) action;
				filterAction.process(this, this.filter, properties, this.messages);
			}
		} catch (Throwable e) {
			throw dispatchError(e);
		}

		return loadList();
	}

	/**
	 * Zruší hledaný řetězec a vyvolá metodu z předka <code>filterColumn</code>.
	 *
	 * @param property
	 * @param direction
	 */
	@Override
	@RemoteMethod
	public List<B> filterColumn(String property, String direction) {
		// Sorting by a column clears the search string in both filters before the parent handles
		// the sort.
		filter.setSearchString(null);
		this.defaultFilter.setSearchString(null);
		return super.filterColumn(property, direction);
	}

	/**
	 * Vyvolá servisní metodu delete v <code>BeanService</code>. Vyprázdní kolekci
	 * <code>messages</code>, provede chytání výjimek a refeshne list.
	 *
	 * @param rowNum řádek který má být smazán
	 * @return znovu načtený list
	 */
	@RemoteMethod
	public List<B> deleteRow(int rowNum) {
		try {
			messages.clear();

			int position = pageInfo.page - pageInfo.cacheOffset;
			// The list holds every cached page, not just the current one, so the index is the page
			// offset within the cache times pageSize plus the row. Example: page 5, cacheOffset 4,
			// pageSize 20, row 3 gives index 23.
			B bean = list.get(position * pageInfo.pageSize + rowNum);
			if (bean != null) {
				invokeDeleteMethod(bean);
				if (this.showSuccessMessages) {
					addDeleteSuccessMessage();
					showMessages();
				}
			}
		} catch (Throwable e) {
			throw dispatchError(e);
		}
		return loadList();
	}

	@Override
	@RemoteMethod
	public List<String> autocomplete(String query) {
		try {
			List<String> result = CollectionUtils.newList();
			getAutocompleteChoices(query, filter.getSearchProperty(), result);
			return result;
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}

	@Override
	protected Integer resolveId(String id) {
		if (StringUtils.isNotEmpty(id)) {
			return new Integer(id);
		}
		// An empty or null id resolves to 0, not null. A non-numeric id throws
		// NumberFormatException.
		return 0;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	protected void getAutocompleteChoices(String query, List<String> result) {

	}

	protected void getAutocompleteChoices(String query, String property, List<String> result) {
		// The deprecated overload is called only when no search property is set; otherwise this
		// does nothing, and subclasses are expected to override it.
		if (property == null) {
			getAutocompleteChoices(query, result);
		}
	}

	public void invokeDeleteMethod(B bean) {
		getBeanService().delete(bean);
	}

	@Override
	public void setSearchProperty(String property) {
		if (searchMapping.containsKey(property)) {
			filter.setSearchProperty(searchMapping.get(property));
			this.defaultFilter.setSearchProperty(searchMapping.get(property));
		} else {
			filter.setSearchProperty(property);
			this.defaultFilter.setSearchProperty(property);
		}
	}

	@Override
	@RemoteMethod
	public List<B> submitFilter() {
		try {
			if (pageInfo.pagingOn || pageInfo.multiOn) {
				pageInfo.reset();
			}
			ExampleListFilter<BE> newFilter = (ExampleListFilter<BE>) filterRepository.loadFilter(getFilterTemplateSessionKey());
			if (newFilter != null) {
				// A template stored under the template key is used only once; after it is applied,
				// it is removed.
				useNewFilter(newFilter);
				filterRepository.removeFilter(getFilterTemplateSessionKey());
			} else {
				useDefaultFilter();
			}
		} catch (Throwable e) {
			throw dispatchError(e);
		}

		return loadList();
	}

	@Override
	@RemoteMethod
	public List<B> cancelFilter() {
		// Both session entries are dropped, so a new create() does not restore the cancelled
		// filter.
		filterRepository.removeFilter(getFilterSessionKey());
		filterRepository.removeFilter(getFilterTemplateSessionKey());
		// submitFilter finds no template now, so it falls back to the default filter. Filter
		// actions are then reinitialised against the new filter object.
		List<B> result = submitFilter();
		initFilters();
		return result;
	}

	@Override
	@RemoteMethod
	public List<B> loadFilter(Integer filterId) {
		try {
			if (pageInfo.pagingOn || pageInfo.multiOn) {
				pageInfo.reset();
			}
			ExampleListFilter<BE> newFilter = filterService.getFilterById(filterId);
			if (newFilter != null) {
				if (log.isDebugEnabled()) {
					log.debug("loaded filter: " + newFilter.getName());
				}
				useNewFilter(newFilter);
			}
		} catch (Throwable e) {
			throw dispatchError(e);
		}

		return loadList();
	}

	@Override
	@RemoteMethod
	public void deleteFilter(Integer filterId) {
		try {
			filterService.deleteFilter(filterId);
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}

	@Override
	@RemoteMethod
	public void saveFilter(String filterName) {
		try {
			ExampleListFilter<BE> previousFilter = filterService.getFilterByName(filterName, getModule());
			if (previousFilter != null) {
				// Reusing the id of a filter with the same name in this module makes the save
				// overwrite it instead of adding a duplicate.
				filter.setId(previousFilter.getId());
			} else {
				filter.setId(null);
			}
			filter.setName(filterName);
			// The namespace path becomes a dotted prefix of the module name.
			filterService.saveFilter(filter, namespace.replace('/', '.') + getModule());
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}

	@Override
	public void setSortProperty(String property, String direction) {
		String columns;
		if (columnMapping.containsKey(property)) {
			columns = columnMapping.get(property);
		} else {
			// Unmapped names reach the order-by clause only if they pass the identifier check and,
			// with a beans package, name a property of the bean. Anything else is logged and the
			// current ordering stays.
			if (!isPropertyPath(property) || getBeansPackage() != null && Binder.type(getBeansPackage(), getBeanModule(), property) == null) {
				log.warn("ignoring sort property: " + property);
				return;
			}
			columns = ColumnUtils.getColumnNameForProperty(property);
		}
		StringBuilder orderByClause = new StringBuilder();
		// Tokens are lower-cased by parseOrderByTokens. A token's own asc/desc suffix is flipped
		// when desc is requested and kept when asc is requested.
		for (String column:parseOrderByTokens(columns)) {
			if (orderByClause.length() != 0) {
				orderByClause.append(",");
			}
			if ("desc".equals(direction.toLowerCase())) {
				if (column.endsWith("desc")) {
					// Strips the suffix together with the single character before it, which is
					// taken to be the separating space. A desc column asked for desc is emitted
					// without a suffix, which reverses it.
					orderByClause.append(ColumnUtils.getDelimitedColumn(column.substring(0, column.lastIndexOf("desc") - 1)));
				} else if (column.endsWith("asc")) {
					orderByClause.append(ColumnUtils.getDelimitedColumn(column.substring(0, column.lastIndexOf("asc") - 1)));
					orderByClause.append(" desc");
				} else {
					orderByClause.append(ColumnUtils.getDelimitedColumn(column));
					orderByClause.append(" desc");
				}
			} else {
				orderByClause.append(ColumnUtils.getDelimitedColumn(column));
			}
		}
		filter.setOrderByClause(orderByClause.toString());
		this.defaultFilter.setOrderByClause(orderByClause.toString());
	}

	/**
	 * Ověří, že jde o název vlastnosti (identifikátory oddělené tečkou).
	 */
	private static boolean isPropertyPath(String property) {
		if (StringUtils.isEmpty(property)) {
			return false;
		}
		// The -1 limit keeps trailing empty parts, so "a." and "a..b" are rejected by the
		// empty-part test.
		for (String part:property.split("\\.", -1)) {
			if (part.length() == 0 || Character.isDigit(part.charAt(0))) {
				return false;
			}
			for (char ch:part.toCharArray()) {
				if (!Character.isLetterOrDigit(ch) && ch != '_') {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Rozdělí řadu SQL pokynů pro řazení (oddělených čárkou mimo závorky) na
	 * jednotlivé zápisy v separátním listu.
	 */
	private static List<String> parseOrderByTokens(String columns) {
		List<String> orderTokens = new ArrayList<String>();
		StringBuilder buf = new StringBuilder();
		int level = 0;
		// Commas inside parentheses belong to a function call and do not split tokens. Example:
		// "coalesce(a,b) desc, c" gives "coalesce(a,b) desc" and "c".
		for (char ch:columns.toLowerCase().toCharArray()) {
			switch (ch) {
			case '(':
				buf.append(ch);
				level++;
				break;
			case ')':
				buf.append(ch);
				level--;
				break;
			case ',':
				if (level > 0) {
					buf.append(ch);
					break;
				}
				orderTokens.add(buf.toString().trim());
				buf.setLength(0);
				break;
			default:
				buf.append(ch);
				break;
			}
		}
		// A trailing comma leaves an empty buffer, so no empty final token is added. An empty
		// token from ",," is still added.
		if (buf.length() > 0) {
			orderTokens.add(buf.toString().trim());
		}
		return orderTokens;
	}

	public ExampleListFilter<BE> getFilter() {
		return filter;
	}

	public void setFilter(ExampleListFilter<BE> filter) {
		this.filter = filter;
		try {
			// The default gets its own copy, so later changes to filter do not alter it.
			defaultFilter = filter.getClass().newInstance();
			Binder.copyBeanProperties(filter, defaultFilter);
		} catch (InstantiationException e) {
			log.warn("exception", e);
		} catch (IllegalAccessException e) {
			log.warn("exception", e);
		}
	}

	public void setDefaultFilter(ExampleListFilter<BE> filter) {
		defaultFilter = filter;
		if (log.isDebugEnabled()) {
			log.debug("defaultFilter: " + defaultFilter);
		}
	}

	/**
	 * Vyvolá metodu useNewFilter(newFilter)
	 *
	 * @param request
	 * @param newFilter
	 */
	@Deprecated
	protected void useNewFilter(HttpServletRequest request, ExampleListFilter<BE> newFilter) {
		useNewFilter(newFilter);
	}

	protected void useNewFilter(ExampleListFilter<BE> newFilter) {
		/**
		 * Pokud je orderBy náhodou nastaven na prázdný řetězec, nastaví se
		 * použije se existující orderby.
		 */
		if (StringUtils.isEmpty(newFilter.getOrderByClause())) {
			newFilter.setOrderByClause(getFilter().getOrderByClause());
		}

		/**
		 * Proto aby mohla být správně nastavena autocomplete tabulka musí mít
		 * nastaven search parameter
		 */
		if (StringUtils.isEmpty(newFilter.getSearchProperty())) {
			newFilter.setSearchProperty(getFilter().getSearchProperty());
		}

		/**
		 * Hledaný řetězec se z načteného filtru nepřebírá
		 */
		newFilter.setSearchString(null);

		this.filter = newFilter;
        // Store the filter in the session repository so that create() finds it again through
        // loadFilter().
        this.filterRepository.saveFilter(getFilterSessionKey(), this.filter);
        
        // Browser.withSession needs an active DWR call. During create() through the
        // RequestDispatcher there is none, so the column-selection update is skipped.
        if (pageName != null && WebContextFactory.get() != null)
        {
	        Browser.withSession(WebContextFactory.get().getScriptSession().getId(), new Runnable() {
	            @Override
	            public void run() {
	            	PageUtil.addPageCall(pageName, ".view.selectColumn", new Object[] {getSortProperty(), getSortDirection()});
	            }
	        });
        }
	}

	@Override
	protected String getSortProperty() {
		return this.filter.getSearchProperty() != null ? this.filter.getSearchProperty() :  "";
	}

	@Override
	protected String getSortDirection() {
		return this.filter.getOrderByClause() != null && this.filter.getOrderByClause().matches("^\\S+\\sdesc.*$") ? "desc" : "asc";
	}

	@Override
	public boolean hasActiveFilter() {
		if (filter == null || !filter.dirty()) {
			return false;
		}
		return true;
	}

	@Override
	public String getFilterName() {
		if (filter == null || !filter.notEmpty()) {
			return "";
		}
		return filter.getName();
	}

	protected void useDefaultFilter() {
		try {
			// The current filter gets a fresh copy of the default, so later edits to the filter
			// leave the default untouched. If instantiation fails, filter keeps its old value and
			// that value is saved.
			this.filter = defaultFilter.getClass().newInstance();
			Binder.copyBeanProperties(defaultFilter, this.filter);
		} catch (InstantiationException e) {
			log.warn("exception", e);
		} catch (IllegalAccessException e) {
			log.warn("exception", e);
		}
		if (log.isDebugEnabled()) {
			log.debug("defaultFilter: " + this.filter);
		}
		this.filterRepository.saveFilter(getFilterSessionKey(), this.filter);
        // Unlike useNewFilter, this has no guard on WebContextFactory.get().
        Browser.withSession(WebContextFactory.get().getScriptSession().getId(), new Runnable() {
            @Override
            public void run() {
            	PageUtil.addPageCall(pageName, ".view.selectColumn", new Object[] {getSortProperty(), getSortDirection()});
            }
        });
	}

	/**
	 * Zablokuje dočasně repozitář filtrů, použije výchozí filtr
	 * a potom repozitář znovu aktivuje.
	 */
	protected void pushDefaultFilter() {
		// The repository is disabled while the default filter is saved, then activated again.
		filterRepository.disable();
		useDefaultFilter();
		filterRepository.activate();
	}

	public Map<String, String> getColumnMapping() {
		return columnMapping;
	}

	public void setColumnMapping(Map<String, String> columnMapping) {
		this.columnMapping = columnMapping;
	}

	public Map<String, String> getSearchMapping() {
		return searchMapping;
	}

	public void setSearchMapping(Map<String, String> searchMapping) {
		this.searchMapping = searchMapping;
	}

	public boolean isShowSuccessMessages() {
		return showSuccessMessages;
	}

	public void setShowSuccessMessages(boolean showSuccessMessage) {
		this.showSuccessMessages = showSuccessMessage;
	}

	public FilterService<ExampleListFilter<BE>> getFilterService() {
		return filterService;
	}

	public void setFilterService(FilterService<ExampleListFilter<BE>> filterService) {
		this.filterService = filterService;
	}

	/**
	 * Metoda volaná z create(), která vytvoří odpovídající ListFilterRepository.<br/>
	 * V případě, že dosud není nastaven použije <code>DwrListFilterRepository</code>. Zároveň
	 * vyvolá <code>loadFilter</code> a pokud je načten filtr volá <code>useNewFilter</code>.
	 * Pokud k dispozici filtr není (první spuštění) uloží výchozí filter.
	 *
	 * @param request
	 * @see #useNewFilter(ExampleListFilter)
	 */
	private void createFilter(HttpServletRequest request) {
		if (filterRepository == null) {
			filterRepository = DwrListFilterRepository.getInstance(request.getSession());
		}
		ExampleListFilter<BE> newFilter = loadFilter();
		if (newFilter != null) {
			useNewFilter(newFilter);
		} else {
			saveDefaultFilter();
		}
	}

	/**
	 * Načte filtr podle id z požadavku, pokud tam není, tak z repozitáře
	 * filtrů pod klíčem session.
	 */
	private ExampleListFilter<BE> loadFilter() {
		String filterSessionKey = getFilterSessionKey();

		// Nejprve se načte filter z atributu
		Integer filterId = getBeanIdFromRequest(filterSessionKey);
		if (filterId != null) {
			return filterService.getFilterById(filterId);
		}

		// Následně z sessny
		return (ExampleListFilter<BE>) filterRepository.loadFilter(filterSessionKey);
	}

	/**
	 * @deprecated
	 * @param request
	 */
	@Deprecated
	protected ExampleListFilter<BE> loadFilter(HttpServletRequest request) {
		return loadFilter();
	}

	/**
	 * @deprecated
	 * @param request
	 */
	@Deprecated
	protected void saveDefaultFilter(HttpServletRequest request) {
		saveDefaultFilter();
	}

	/**
	 * Označí aktuální filtr jako nezměněný a uloží jej do repozitáře filtrů
	 * pod klíčem session.
	 */
	protected void saveDefaultFilter() {
		// A first-time default is marked unchanged, so hasActiveFilter reports false for it.
		filter.untouch();
		filterRepository.saveFilter(getFilterSessionKey(), filter);
	}

	public ListFilterRepository getFilterRepository() {
		return filterRepository;
	}

	public void setFilterRepository(ListFilterRepository filterRepository) {
		this.filterRepository = filterRepository;
	}
}
