/*
 * Gives file service providers shared access to the current servlet request and response, taken
 * from the thread-bound request context, and to the upload service, looked up in the Spring
 * context. It also has two helpers. getQueryFilter turns an API request into a paged filter of
 * equality conditions. getAPIPageList turns a PageList, such as AttachmentRepository.query
 * returns, into an API page list.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.api.base.query.PageList;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.components.upload.service.UploadService;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 文件服务提供者基类
 */
public abstract class GenericUploadProvider {
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Resource
	private ApplicationContext applicationContext;

	protected UploadService uploadService;

	protected UploadService getUploadService() {
		// Looks the bean up on every call and caches it in the field, so a subclass that reads the
		// field directly sees null until this method has run once.
		uploadService = applicationContext.getBean(UploadService.class);
		return uploadService;
	}

	protected HttpServletRequest getRequest() {
		return getRequestAttributes().getRequest();
	}

	protected HttpServletResponse getResponse() {
		return getRequestAttributes().getResponse();
	}

	private ServletRequestAttributes getRequestAttributes() {
		// currentRequestAttributes throws IllegalStateException when no request is bound to the
		// thread, so these helpers work only while a request is being handled.
		return (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
	}

	/** 查询请求的参数按列名等值过滤 */
	protected QueryFilter getQueryFilter(APIRequest request) {
		QueryFilter queryFilter = new QueryFilter(request.getPageNo(), request.getLimit());
		// Each parameter name becomes the filtered field, so the names must be FILE_ATTACHMENT
		// columns such as EXT_; the repository rejects any other name with
		// IllegalArgumentException.
		for (Map.Entry<String, Object> parameter : request.getParameters().entrySet()) {
			queryFilter.addFilter(parameter.getKey(), parameter.getValue(), QueryOP.EQUAL);
		}
		return queryFilter;
	}

	/** @param data 仓库查询所得的分页列表 */
	protected <T> APIPageList<T> getAPIPageList(List<T> data) {
		// The cast holds only for a PageList; any other list fails here with ClassCastException.
		PageList<T> page = (PageList<T>) data;
		return new APIPageList<T>(data, page.getTotalCount(), page.getPageNo(), page.getLimit());
	}
}
