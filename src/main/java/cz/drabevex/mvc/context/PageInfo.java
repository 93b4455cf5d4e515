package cz.drabevex.mvc.context;

import org.directwebremoting.annotations.DataTransferObject;
import org.directwebremoting.convert.ObjectConverter;

/**
 * Paging state of a list: the current page and the window of cached pages.
 */
@DataTransferObject(converter = ObjectConverter.class)
public class PageInfo {

	/**
	 * Defaults: 20 rows per page, 3 cached pages, at most 6.
	 */
	public int page = 0;
	public int row = 0;
	public int pageSize = 20;
	public int pageCount = 0;
	public boolean hasMore = false;
	public int cacheOffset = 0;
	public int cacheSize = 3;
	public int origCacheSize = 3;
	public int cacheLimit = 6;
	public boolean pagingOn = false;
	public boolean multiOn = false;

	/**
	 * @return pages the cache window moves by
	 */
	public int step() {
		return origCacheSize;
	}

	/**
	 * Back to the first page and the configured cache window.
	 */
	public void reset() {
		page = 0;
		cacheOffset = 0;
		cacheSize = origCacheSize;
	}
}
