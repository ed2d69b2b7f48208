/*
 * Request body for the chunk check and for finishing an upload, carrying the chunk details, the
 * content MD5, the upload type and the file's name and size.
 */
package com.lc.ibps.file.server.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 文件上传对象
 */
public class UploadFileVo {
	private String chunk;
	private Long chunkSize;
	private String fileMd5;
	/**
	 * Fixes the JSON key as isChunk; under bean naming, the isChunk() getter would map to chunk,
	 * which is already the chunk number.
	 */
	@JsonProperty("isChunk")
	private boolean isChunk;
	/**
	 * JSON text holding extra values; the tests put curUserId in it and expect the header user to
	 * be recorded as creator instead.
	 */
	private String paramJson;
	private String uploadType;
	/** 文件是否存在（文件秒传） */
	private boolean fileExists;
	private String fileName;
	private Long fileSize;

	public String getChunk() { return chunk; }
	public Long getChunkSize() { return chunkSize; }
	public String getFileMd5() { return fileMd5; }
	public boolean isChunk() { return isChunk; }
	public String getParamJson() { return paramJson; }
	public String getUploadType() { return uploadType; }
	public boolean isFileExists() { return fileExists; }
	public String getFileName() { return fileName; }
	public Long getFileSize() { return fileSize; }
}
