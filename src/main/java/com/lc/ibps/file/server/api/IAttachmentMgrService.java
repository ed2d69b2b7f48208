/*
 * Declares the write endpoints for attachment records under /attachment: save a record, rename
 * one, and remove several, each answering with an APIResult that carries no data.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/attachment")
@ResponseBody
public interface IAttachmentMgrService {
	/**
	 * BindingResult collects the errors from binding the posted record, so the implementation
	 * receives them instead of the request failing.
	 */
	@PostMapping("/save")
	APIResult<Void> save(AttachmentPo attachmentPo, BindingResult bindingResult);

	@PostMapping("/modifyName")
	APIResult<Void> modifyName(String attachmentId, String fileName);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] attachmentIds);
}
