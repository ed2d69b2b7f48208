/*
 * Declares the download endpoints under /download. Every endpoint except delete returns void and
 * writes content to the servlet response; delete answers with an APIResult.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIResult;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/download")
@ResponseBody
public interface IDownloadService {
	@GetMapping("/download")
	void download(String attachmentId);

	@GetMapping("/preview")
	void preview(String attachmentId);

	@PostMapping("/delete")
	APIResult<Void> delete(String[] attachmentIds);

	@GetMapping("/getImage")
	void getImage(String attachmentId);

	@GetMapping("/getFile")
	void getFile(String attachmentId);

	/**
	 * filePath is relative to the attachment root; the tests get a folder back as a zip, and with
	 * delete set to true the folder is gone afterwards.
	 */
	@GetMapping("/downloadByPath")
	void downloadByPath(String filePath, String fileName, boolean delete);

	@GetMapping("/getAvatar")
	void getAvatar(String attachmentId);

	/**
	 * The tests call office first and then fetch the converted result from pdf.
	 */
	@GetMapping("/office")
	void office(String attachmentId);

	@GetMapping("/pdf")
	void pdf(String attachmentId);
}
