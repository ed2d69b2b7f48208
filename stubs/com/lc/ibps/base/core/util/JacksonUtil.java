// Stand-in for the platform library's JacksonUtil (no registry serves it), handing on to Jackson.
package com.lc.ibps.base.core.util;

import java.io.IOException;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtil {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static boolean isJsonObject(String json) {
		try {
			return json != null && MAPPER.readTree(json).isObject();
		} catch (IOException e) {
			return false;
		}
	}

	public static <T> T getDTO(String json, Class<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json) { return getDTO(json, Map.class); }
}
