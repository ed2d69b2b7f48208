// Stand-in for the platform library's APIResult (no registry serves it): the JSON answer of every job.
package com.lc.ibps.cloud.entity;

import java.util.HashMap;
import java.util.Map;

public class APIResult<T> {
	public static final int SUCCESS = 200;

	private int state = SUCCESS;
	private String message;
	private String cause;
	private T data;
	private final Map<String, Object> variables = new HashMap<String, Object>();

	public void addVariable(String key, Object value) { variables.put(key, value); }

	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getCause() { return cause; }
	public void setCause(String cause) { this.cause = cause; }
	public T getData() { return data; }
	public void setData(T data) { this.data = data; }
	public Map<String, Object> getVariables() { return variables; }
}
