package cz.drabevex.mvc.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.drabevex.mvc.interfaces.Service;
import cz.drabevex.mvc.util.CollectionUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Paging windows of {@link BaseListContext}: pages are served from the cached rows inside the
 * window, and the window grows or moves when a page lies outside it.
 */
public class BaseListContextTest {

	/** 45 rows 0..44; a load reads the cache window plus one row, as ListContext does. */
	static class RowsContext extends BaseListContext<Integer, Service<Integer>, Integer> {
		/**
		 * Counts calls of loadList, so a page served from the cache leaves it unchanged.
		 */
		int loads = 0;

		@Override
		public List<Integer> loadList() {
			loads++;
			list = CollectionUtils.newList();
			// cacheOffset counts pages, so an offset of 2 starts at row 20.
			int from = pageInfo.cacheOffset * pageInfo.pageSize;
			// With offset 0 and a window of 2 pages, rows 0..20 are read. That is 21 rows, and the
			// last one only shows that more rows exist.
			for (int row = from; row < 45 && row <= from + pageInfo.cacheSize * pageInfo.pageSize; row++) {
				list.add(row);
			}
			return postprocessPaging();
		}

		protected String getSortDirection() { return "asc"; }
		protected String getSortProperty() { return ""; }
		protected Integer resolveId(String id) { return Integer.valueOf(id); }
	}

	private final RowsContext context = new RowsContext();

	{
		// Pages of 10 rows, and a window of 2 pages that may grow to 3.
		context.setPaging(true);
		context.setPageSize(10);
		context.setCacheSize(2);
		context.setCacheLimit(3);
	}

	@Test
	public void pagesInsideTheWindowComeFromTheCache() {
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), context.loadList());
		PageInfo info = context.loadPageInfo();
		assertEquals(2, info.pageCount);
		assertTrue(info.hasMore);
		assertEquals(10, (int) context.filterPage(1).get(0));
		// Page 1 (rows 10..19) came with the first load, so no second load happens.
		assertEquals(1, context.loads);
	}

	@Test
	public void windowGrowsThenMovesByTheConfiguredCacheSize() {
		context.loadList();
		// page 2 grows the window to the cache limit of 3 pages
		assertEquals(20, (int) context.filterPage(2).get(0));
		assertEquals(2, context.loads);
		assertEquals(3, context.loadPageInfo().pageCount);
		// page 3 moves the window by 2 pages: offset 2, rows 20..44
		assertEquals(30, (int) context.filterPage(3).get(0));
		assertEquals(3, context.loads);
		PageInfo info = context.loadPageInfo();
		assertEquals(3, info.pageCount);
		// Rows 20..44 are fewer than the window plus one row, so nothing lies beyond it.
		assertFalse(info.hasMore);
		assertEquals(Arrays.asList(40, 41, 42, 43, 44), context.filterPage(4));
		// Page 4 (rows 40..44) lies inside the moved window, so no further load happens.
		assertEquals(3, context.loads);
		// page 1 lies before the window, which moves back
		assertEquals(10, (int) context.filterPage(1).get(0));
		assertEquals(0, context.pageInfo.cacheOffset);
	}

	@Test(expected = IllegalStateException.class)
	public void negativePageIsRefused() {
		// Pages count from 0, and a negative page throws.
		context.filterPage(-1);
	}
}
