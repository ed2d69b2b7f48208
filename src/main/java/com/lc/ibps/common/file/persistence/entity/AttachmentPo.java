/*
 * Mutable record of one attachment row. The repository's BeanPropertyRowMapper fills it through
 * its setters, matching column aliases to property names, and Attachment reads it for its insert
 * and update statements.
 */
package com.lc.ibps.common.file.persistence.entity;

import java.util.Date;

/**
 * 附件记录，表 FILE_ATTACHMENT
 */
public class AttachmentPo {
	private String id;
	/** 文件名，不含扩展名 */
	private String fileName;
	/**
	 * As the upload service stores it, the extension without the dot, taken from the original
	 * name.
	 */
	private String ext;
	/** 附件根目录下的相对路径 */
	private String filePath;
	/**
	 * Byte length of the stored content.
	 */
	private Long totalBytes;
	/**
	 * Lowercase hex MD5 of the content; instant upload looks records up by it, so several records
	 * can hold the same value and share one file.
	 */
	private String md5;
	private String creator;
	private Date createTime;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getExt() { return ext; }
	public void setExt(String ext) { this.ext = ext; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public Long getTotalBytes() { return totalBytes; }
	public void setTotalBytes(Long totalBytes) { this.totalBytes = totalBytes; }
	public String getMd5() { return md5; }
	public void setMd5(String md5) { this.md5 = md5; }
	public String getCreator() { return creator; }
	public void setCreator(String creator) { this.creator = creator; }
	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
}
