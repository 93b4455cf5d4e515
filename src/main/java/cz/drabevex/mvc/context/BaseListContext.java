/*
 * Base for server-side list contexts that the browser calls through DWR remote methods. It keeps
 * the loaded rows in `list` and the paging window in `pageInfo`, and subclasses supply `loadList`
 * to fill them. `filterPage` serves a page from the cached rows when it can; otherwise it moves or
 * widens the cache window and reloads. `loadPageInfo` derives the page count from the same cached
 * rows. `invokeAction` runs a named list action and reloads on success. The sorting, filter and
 * saved-filter methods are empty defaults for subclasses to fill. The class also registers the
 * default grid components and derives its module name from the class name.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.core.ShrinkableBean;
import cz.drabevex.mvc.components.GridView;
import cz.drabevex.mvc.components.actions.GoUpAction;
import cz.drabevex.mvc.components.actions.NewEntryAction;
import cz.drabevex.mvc.components.actions.RemoteActionElement;
import cz.drabevex.mvc.components.grid.AlphabetFilter;
import cz.drabevex.mvc.components.grid.CancelFilters;
import cz.drabevex.mvc.components.grid.CheckboxColumn;
import cz.drabevex.mvc.components.grid.CheckboxFilter;
import cz.drabevex.mvc.components.grid.CurrencyColumn;
import cz.drabevex.mvc.components.grid.DateColumn;
import cz.drabevex.mvc.components.grid.DateFilter;
import cz.drabevex.mvc.components.grid.DateTimeColumn;
import cz.drabevex.mvc.components.grid.DeleteColumn;
import cz.drabevex.mvc.components.grid.DummyColumn;
import cz.drabevex.mvc.components.grid.FlagsColumn;
import cz.drabevex.mvc.components.grid.HiddenColumn;
import cz.drabevex.mvc.components.grid.LoadFilter;
import cz.drabevex.mvc.components.grid.NumberColumn;
import cz.drabevex.mvc.components.grid.PagingFilter;
import cz.drabevex.mvc.components.grid.PopupColumn;
import cz.drabevex.mvc.components.grid.PopupFilter;
import cz.drabevex.mvc.components.grid.PopupFormFilter;
import cz.drabevex.mvc.components.grid.PopupWinFilter;
import cz.drabevex.mvc.components.grid.Progress;
import cz.drabevex.mvc.components.grid.SaveFilter;
import cz.drabevex.mvc.components.grid.SearchFilter;
import cz.drabevex.mvc.components.grid.SelectColumn;
import cz.drabevex.mvc.components.grid.SelectFilter;
import cz.drabevex.mvc.components.grid.TextColumn;
import cz.drabevex.mvc.components.grid.TextareaColumn;
import cz.drabevex.mvc.components.grid.TimeColumn;
import cz.drabevex.mvc.dwr.AjaxException;
import cz.drabevex.mvc.interfaces.Action;
import cz.drabevex.mvc.interfaces.Component;
import cz.drabevex.mvc.interfaces.ListAction;
import cz.drabevex.mvc.interfaces.ListContextApi;
import cz.drabevex.mvc.interfaces.Service;
import cz.drabevex.mvc.util.CollectionUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

import org.directwebremoting.annotations.RemoteMethod;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseListContext<B, BS extends Service<B>, PK extends Comparable<PK>> extends PageContext<B, BS, PK> implements ListContextApi<B> {

    /**
     * Starts as an immutable empty list, so `size`, `subList` and the page counting in
     * `loadPageInfo` work before any rows are loaded.
     */
    protected List<B> list = Collections.emptyList();
    /**
     * Shared paging state: the setters and `filterPage` change it, and `loadPageInfo` returns this
     * same instance to the client.
     */
    protected final PageInfo pageInfo = new PageInfo();

    /**
     * `filterPage`, `invokeAction` (on success) and `filterColumn` return its result directly to
     * the client.
     */
    public abstract List<B> loadList();

    @RemoteMethod
    public List<B> filterPage(final int page) {
        // `page` is absolute, and `page - cacheOffset` is its index inside the cached window. A
        // page is refused only when that index reaches `pageCount`, `pageCount` exceeds
        // `cacheSize` and `pageCount` is below `cacheLimit`, or when `page` is negative.
        if (pageInfo.pagingOn) {
            if (page - pageInfo.cacheOffset >= pageInfo.pageCount && pageInfo.pageCount > pageInfo.cacheSize && pageInfo.pageCount < pageInfo.cacheLimit) {
                throw new IllegalStateException("Illegal access to nonexistent page!");
            }
            if (page < 0) {
                throw new IllegalStateException("Illegal access to nonexistent page!");
            }
            pageInfo.page = page;
            // Past the cached pages: while still within `cacheLimit` pages of the offset, the
            // window grows to `cacheLimit` pages. For example, with cacheSize 2, cacheLimit 5,
            // offset 0 and page 3, cacheSize becomes 5 and the list reloads. Further out, the
            // window slides forward by `step()`.
            if (page - pageInfo.cacheOffset >= pageInfo.cacheSize) {
                // load next page
                if (page - pageInfo.cacheOffset < pageInfo.cacheLimit) {
                    pageInfo.cacheSize = pageInfo.cacheLimit;
                } else {
                    pageInfo.cacheOffset += pageInfo.step();
                }
                return loadList();
            } else if (page - pageInfo.cacheOffset < 0) {
                // load prev page
                pageInfo.cacheOffset -= pageInfo.step();
                return loadList();
            }
            // Inside the window the page is cut from `list` without reloading. With pageSize 10,
            // offset 2 and page 3, position is 1 and rows 10 up to min(20, size) are returned.
            final int position = pageInfo.page - pageInfo.cacheOffset;
            return list.subList(position * pageInfo.pageSize, Math.min((position + 1) * pageInfo.pageSize, list.size()));
        }
        // With paging off, every request reloads the whole list.
        return loadList();
    }

    @RemoteMethod
    public final List<B> invokeAction(final String actionName, final String[] params) {
        try {
            if (log.isDebugEnabled()) {
                log.debug("invoke action: " + actionName);
            }
            // An unknown name or an action that is not a `ListAction` only shows the current
            // messages, and the method returns null.
            Action action = actions.get(actionName);
            if (action instanceof ListAction) {
                if (log.isDebugEnabled()) {
                    log.debug("process action: " + actionName);
                }
                // Cleared before processing, so the messages shown afterwards come only from this
                // action.
                messages.clear();
                ListAction<B> listAction = (ListAction<B>)action;
                // On success the list is reloaded and returned. On failure only the messages are
                // shown, and null is returned.
                boolean success = listAction.process(this, params, messages);
                if (success) {
                    showMessages();
                    return loadList();
                } else {
                    showMessages();
                }
            } else {
                showMessages();
            }
            return null;
        } catch (Throwable e) {
            // Any throwable, including one from `loadList`, is passed to `dispatchError`, and the
            // exception it returns is thrown.
            throw dispatchError(e);
        }
    }

    protected List<B> preprocessResult(List<B> result) {
        // The set returned by `getShrinkFilter` is changed in place: "labelText" and "labelValue"
        // are always added before the rows are filtered. Only rows that are `ShrinkableBean`s are
        // filtered, and the same list object is returned in every case.
        Set<String> shrinkFilter = getShrinkFilter();
        if (shrinkFilter != null) {
            shrinkFilter.add("labelText");
            shrinkFilter.add("labelValue");
            for (B row : result) {
                if (row instanceof ShrinkableBean) {
                    ((ShrinkableBean)row).filter(shrinkFilter);
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Cuts the current page out of the loaded list. It steps back from a position that starts
     * past the last row, so a page beyond the data falls back to an earlier page.
     */
    protected List<B> postprocessPaging() {
        if (!pageInfo.pagingOn && !pageInfo.multiOn) {
            return list;
        }
        // For example, with pageSize 10, 25 rows and position 4: 40 ≥ 25 gives 3, 30 ≥ 25 gives 2,
        // and 20 < 25 stops, so rows 20–25 are returned. Position 0 is never stepped back, so an
        // empty list yields an empty sublist. `pageInfo.page` itself is not adjusted.
        int position = pageInfo.page - pageInfo.cacheOffset;
        while (position > 0 && position * pageInfo.pageSize >= list.size()) {
            position--;
        }
        return list.subList(position * pageInfo.pageSize, Math.min((position + 1) * pageInfo.pageSize, list.size()));
    }

    /* COMPONENTS */
    private static final Collection<Component> defaultGridComponents = CollectionUtils.newList();
    static {
        // One static collection shared by every list context; `defaultComponents` returns this
        // same instance rather than a copy per context.
        defaultGridComponents.add(new GridView());
        defaultGridComponents.add(new TextColumn());
        defaultGridComponents.add(new TextareaColumn());
        defaultGridComponents.add(new NumberColumn());
        defaultGridComponents.add(new CurrencyColumn());
        defaultGridComponents.add(new DateColumn());
        defaultGridComponents.add(new TimeColumn());
        defaultGridComponents.add(new DateTimeColumn());
        defaultGridComponents.add(new SelectColumn());
        defaultGridComponents.add(new PopupColumn());
        defaultGridComponents.add(new CheckboxColumn());
        defaultGridComponents.add(new FlagsColumn());
        defaultGridComponents.add(new SearchFilter());
        defaultGridComponents.add(new AlphabetFilter());
        defaultGridComponents.add(new PagingFilter());
        defaultGridComponents.add(new CheckboxFilter());
        defaultGridComponents.add(new SelectFilter());
        defaultGridComponents.add(new PopupFilter());
        defaultGridComponents.add(new PopupWinFilter());
        defaultGridComponents.add(new DateFilter());
        defaultGridComponents.add(new CancelFilters());
        defaultGridComponents.add(new PopupFormFilter());
        defaultGridComponents.add(new LoadFilter());
        defaultGridComponents.add(new SaveFilter());
        defaultGridComponents.add(new Progress());
        defaultGridComponents.add(new NewEntryAction());
        defaultGridComponents.add(new GoUpAction());
        defaultGridComponents.add(new DeleteColumn());

        defaultGridComponents.add(new HiddenColumn());
        defaultGridComponents.add(new DummyColumn());

        defaultGridComponents.add(new RemoteActionElement());
    }
    @Override
    protected Collection<Component> defaultComponents() {
        return defaultGridComponents;
    }

    /* FILTERS */
    public void setSearchProperty(String value) {
        // body is configured in inheriting classes.
    }

    public void setSortProperty(String value, String direction) {
        // body is configured in inheriting classes.
    }

    protected abstract String getSortDirection();
    protected abstract String getSortProperty();

    public List<B> cancelFilter() {
        return Collections.emptyList();
    }

    public void deleteFilter(Integer id) {
        // body is configured in inheriting classes.
    }

    public void saveFilter(String name) {
        // body is configured in inheriting classes.
    }

    public List<B> loadFilter(Integer id) {
        return Collections.emptyList();
    }

    public void setPageSize(int value) {
        pageInfo.pageSize = value;
    }

    /**
     * The configured size is also kept in `origCacheSize`, because `filterPage` overwrites
     * `cacheSize` with `cacheLimit` when the window grows.
     */
    public void setCacheSize(int value) {
        pageInfo.cacheSize = value;
        pageInfo.origCacheSize = value;
    }

    public void setCacheLimit(int value) {
        pageInfo.cacheLimit = value;
    }

    public void setMulti(boolean value) {
        pageInfo.multiOn = value;
    }

    public void setPaging(boolean value) {
        pageInfo.pagingOn = value;
    }

    @RemoteMethod
    public PageInfo loadPageInfo() {
        // Counts only the cached pages. With pageSize 10, cacheSize 3 and 35 rows: count is 30,
        // hasMore is true and pageCount is 3. With 25 rows: count is 25, 25 / 10 gives 2, and the
        // remainder of 5 rounds it up to 3. `pageSize` must be nonzero whenever paging or multi
        // mode is on.
        if (pageInfo.pagingOn) {
            final int count = Math.min(pageInfo.cacheSize * pageInfo.pageSize, list.size());
            pageInfo.hasMore = list.size() > pageInfo.cacheSize * pageInfo.pageSize;
            pageInfo.pageCount = count / pageInfo.pageSize;
            if (count - pageInfo.pageCount * pageInfo.pageSize > 0) {
                pageInfo.pageCount++;
            }
        } else if (pageInfo.multiOn) {
            pageInfo.pageCount = list.size() / pageInfo.pageSize;
            if (list.size() > pageInfo.pageCount * pageInfo.pageSize) {
                pageInfo.pageCount++;
            }
        }
        return pageInfo;
    }

    private final static Logger log = LoggerFactory.getLogger(BaseListContext.class);

    public List<B> submitFilter() {
        // The default fails with the "exception.not.implemented" message key, so contexts that
        // offer submitting a filter must override this.
        throw new AjaxException("exception.not.implemented");
    }

    public boolean hasActiveFilter() {
        return false;
    }

    @RemoteMethod
    public List<B> filterColumn(String property, String direction) {
        // The same property is used as both the search and the sort property. Both setters do
        // nothing here, so the base class only reloads.
        setSearchProperty(property);
        setSortProperty(property, direction);
        return loadList();
    }

    @Override
    public String getModule() {
        // For example, "OrderListContext" yields "Order". The name is cut at the first
        // "ListContext". Any other class name throws, and so do the session-key getters built on
        // this method.
        String classname = getClass().getSimpleName();
        if (classname.endsWith("ListContext")) {
            return classname.substring(0, classname.indexOf("ListContext"));
        } else {
            throw new IllegalStateException("Unsupported list context class name!");
        }
    }

    /**
     * For example, "OrderFilter" for the module "Order".
     */
    public String getFilterSessionKey() {
        return getModule() + "Filter";
    }

    public String getFilterTemplateSessionKey() {
        return getModule() + "FilterTemplate";
    }

    @Override
    protected Element getModel(ServletContext servletContext, String module) throws IOException, DocumentException {
        // When the module model has a "list" child element, that element becomes the model.
        // Otherwise the whole root is used.
        Element root = super.getModel(servletContext, module);
        if (root.element("list") != null) {
            return root.element("list");
        } else {
            return root;
        }
    }

    /**
     * The defaults here and below mean that no filter name, selected column or sort direction is
     * set.
     */
    public String getFilterName() {
        return "";
    }

    public String getSelectedColumn() {
        return null;
    }

    public String getSelectedDirection() {
        return null;
    }
}
