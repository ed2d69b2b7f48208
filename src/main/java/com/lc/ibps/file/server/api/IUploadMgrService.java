/*
 * Declares the endpoint that finishes an upload by MD5. In the tests it either merges the chunks
 * sent for that MD5 or, with fileExists set, adds a record for a file already stored.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.upload.model.FileInfo;
import com.lc.ibps.file.server.model.UploadFileVo;

import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/upload")
@ResponseBody
public interface IUploadMgrService {
	@PostMapping("/saveFile")
	APIResult<FileInfo> saveFile(UploadFileVo uploadFileVo, BindingResult bindingResult);
}
