// Stand-in for the platform library's QueryFilter (no registry serves it): filters on columns and a page.
package com.lc.ibps.api.base.query;

import java.util.ArrayList;
import java.util.List;

public class QueryFilter {
	private final List<Object[]> filters = new ArrayList<Object[]>();
	private final int pageNo;
	private final int limit;

	public QueryFilter(int pageNo, int limit) {
		this.pageNo = pageNo;
		this.limit = limit;
	}

	/** @param field a column name; the repository refuses one that is not a column */
	public void addFilter(String field, Object value, QueryOP op) {
		filters.add(new Object[] { field, value, op });
	}

	/** each filter is { field, value, QueryOP } */
	public List<Object[]> getFilters() { return filters; }
	public int getPageNo() { return pageNo; }
	public int getLimit() { return limit; }
}
