// Stand-in for the platform library's StringUtil (no registry serves it).
package com.lc.ibps.base.core.util.string;

public class StringUtil {
	public static boolean isNotEmpty(String s) { return s != null && !s.isEmpty(); }

	public static String trimSuffix(String s, String suffix) { return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s; }
}
