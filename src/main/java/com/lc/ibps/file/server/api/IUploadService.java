/*
 * Declares the upload endpoints under /upload: a multipart upload of a whole file or one chunk, an
 * MD5 check for instant upload, and a check of whether a chunk is already stored.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.upload.model.FileInfo;
import com.lc.ibps.file.server.model.UploadFileVo;

import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@RequestMapping("/upload")
@ResponseBody
public interface IUploadService {
	@PostMapping("/uploadFile")
	APIResult<FileInfo> uploadFile(MultipartFile file);

	/**
	 * The tests get Y when a record with this MD5 exists and N otherwise.
	 */
	@GetMapping("/checkMd5")
	APIResult<String> checkMd5(String fileMd5);

	/**
	 * The tests get Y once the chunk is stored with the given size and N before that.
	 */
	@PostMapping("/checkChunk")
	APIResult<String> checkChunk(UploadFileVo uploadFileVo, BindingResult bindingResult);
}
