/*
 * Path and name helpers; mergeAbsolutePath resolves a relative path under a base folder with the
 * platform separator.
 */
package com.lc.ibps.components.upload.util;

import java.io.File;

public class UploadUtil {
	public static String getFileName(String name, String ext) {
		return name + "." + ext;
	}

	public static String mergeAbsolutePath(String basePath, String path) {
		return new File(basePath, path).getPath();
	}
}
