// Stand-in for the platform library's APIRequest (no registry serves it): a query's column values and page.
package com.lc.ibps.cloud.entity;

import java.util.HashMap;
import java.util.Map;

public class APIRequest {
	private Map<String, Object> parameters = new HashMap<String, Object>();
	private int pageNo = 1;
	private int limit = 20;

	public Map<String, Object> getParameters() { return parameters; }
	public int getPageNo() { return pageNo; }
	public int getLimit() { return limit; }
}
