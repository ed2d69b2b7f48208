/*
 * Carries the result of an upload or download: a record's id, base name, extension and byte size,
 * plus its content, which is null where the service does not load it (instant upload).
 */
package com.lc.ibps.components.upload.model;

/**
 * 文件信息
 */
public class FileInfo {
	private String id;
	/** 文件名，不含扩展名 */
	private String fileName;
	private String ext;
	private Long size;
	private byte[] fileBytes;

	public FileInfo(String id, String fileName, String ext, Long size, byte[] fileBytes) {
		this.id = id;
		this.fileName = fileName;
		this.ext = ext;
		this.size = size;
		this.fileBytes = fileBytes;
	}

	public String getId() { return id; }
	public String getFileName() { return fileName; }
	public String getExt() { return ext; }
	public Long getSize() { return size; }
	public byte[] getFileBytes() { return fileBytes; }
	public void setFileBytes(byte[] fileBytes) { this.fileBytes = fileBytes; }
}
