// Stand-in for the platform library's BeanUtils (no registry serves it): empty is null, "", or an empty collection, map or array.
package com.lc.ibps.base.core.util;

import org.springframework.util.ObjectUtils;

public class BeanUtils {
	public static boolean isEmpty(Object o) { return ObjectUtils.isEmpty(o); }

	public static boolean isNotEmpty(Object o) { return !isEmpty(o); }
}
