// Stand-in for the platform library's RequestUtil (no registry serves it): request parameters and file downloads.
package com.lc.ibps.base.web.util;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.util.StringUtils;

import com.lc.ibps.base.core.util.FileUtil;

public class RequestUtil {
	public static String getString(HttpServletRequest request, String key) { return request.getParameter(key); }

	public static String getString(HttpServletRequest request, String key, String defaultValue) {
		String value = request.getParameter(key);
		return StringUtils.hasLength(value) ? value : defaultValue;
	}

	public static Boolean getBoolean(HttpServletRequest request, String key, boolean defaultValue) {
		String value = request.getParameter(key);
		return StringUtils.hasLength(value) ? Boolean.valueOf(value) : defaultValue;
	}

	public static void downLoadFile(HttpServletRequest request, HttpServletResponse response, String fullPath, String fileName) throws IOException {
		downLoadFileByByte(request, response, FileUtil.readByte(fullPath), fileName);
	}

	/** sends the bytes as an attachment, the name UTF-8 encoded, plain for clients that do not read filename* */
	public static void downLoadFileByByte(HttpServletRequest request, HttpServletResponse response, byte[] bytes, String fileName) throws IOException {
		response.setContentType("application/octet-stream");
		String name = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + name + "\"; filename*=UTF-8''" + name);
		response.getOutputStream().write(bytes);
	}
}
