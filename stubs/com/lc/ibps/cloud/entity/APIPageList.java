// Stand-in for the platform library's APIPageList (no registry serves it): a page of rows with the total count.
package com.lc.ibps.cloud.entity;

import java.util.List;

public class APIPageList<T> {
	private final List<T> dataResult;
	private final int totalCount;
	private final int pageNo;
	private final int limit;

	public APIPageList(List<T> dataResult, int totalCount, int pageNo, int limit) {
		this.dataResult = dataResult;
		this.totalCount = totalCount;
		this.pageNo = pageNo;
		this.limit = limit;
	}

	public List<T> getDataResult() { return dataResult; }
	public int getTotalCount() { return totalCount; }
	public int getPageNo() { return pageNo; }
	public int getLimit() { return limit; }
}
