// Stand-in for the platform library's ArrayUtil (no registry serves it).
package com.lc.ibps.base.core.util;

import java.util.Arrays;

public class ArrayUtil {
	public static boolean contains(Object[] array, Object value) { return Arrays.asList(array).contains(value); }
}
