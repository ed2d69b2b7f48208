// Stand-in for the platform library's AppFileUtil (no registry serves it): the attachment root and the web root.
package com.lc.ibps.base.web.util;

import java.io.File;

import com.lc.ibps.base.core.util.AppUtil;

public class AppFileUtil {
	/** the attachment root, setting file.attachment.path */
	public static final String ATTACH_PATH = new File(AppUtil.getProperty("file.attachment.path", "data/attachments")).getAbsolutePath();

	/** the web root */
	public static String getBasePath() { return new File("src/main/webapp").getAbsolutePath(); }

	public static String getRealPath(String path) { return getBasePath() + path.replace('/', File.separatorChar); }
}
