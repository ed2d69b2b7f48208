// Stand-in for the platform library's QueryOP (no registry serves it): the SQL operator of a filter.
package com.lc.ibps.api.base.query;

public enum QueryOP {
	EQUAL("=");

	private final String op;

	QueryOP(String op) { this.op = op; }

	public String getOp() { return op; }
}
