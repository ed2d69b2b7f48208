// Stand-in for the platform library's page list (no registry serves it): a page's rows and the total count.
package com.lc.ibps.api.base.query;

import java.util.ArrayList;
import java.util.List;

public class PageList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
	private final int totalCount;
	private final int pageNo;
	private final int limit;

	public PageList(List<T> rows, int totalCount, int pageNo, int limit) {
		super(rows);
		this.totalCount = totalCount;
		this.pageNo = pageNo;
		this.limit = limit;
	}

	public int getTotalCount() { return totalCount; }
	public int getPageNo() { return pageNo; }
	public int getLimit() { return limit; }
}
