/*
 * Declares the read endpoints under /attachment: a paged query built from an APIRequest, and a
 * lookup of one record by its id.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/attachment")
@ResponseBody
public interface IAttachmentService {
	/**
	 * The request's parameters are filters and its page number and limit choose the page; the
	 * tests filter on the column name EXT_.
	 */
	@PostMapping("/query")
	APIResult<APIPageList<AttachmentPo>> query(APIRequest request);

	@GetMapping("/get")
	APIResult<AttachmentPo> get(String attachmentId);
}
