/*
 * Persists one attachment row in FILE_ATTACHMENT through JDBC, acting on the entity it was built
 * with. Every write is a direct statement. save fills in a generated id, the creator and the
 * creation time before inserting, and update rewrites the file fields of an existing row.
 */
package com.lc.ibps.common.file.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

import java.util.Date;
import java.util.UUID;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 附件领域对象
 */
public class Attachment {
	private final JdbcTemplate jdbcTemplate;
	private final AttachmentPo po;

	public Attachment(JdbcTemplate jdbcTemplate, AttachmentPo po) {
		this.jdbcTemplate = jdbcTemplate;
		this.po = po;
	}

	/** 无id时新增，新id写回对象；有id时更新 */
	public void save() {
		// A non-empty id is taken to mean the row exists; if it does not, the update changes
		// nothing and raises no error.
		if (BeanUtils.isNotEmpty(po.getId())) {
			update();
			return;
		}
		// A dashless UUID gives a 32-character hex id, written into the entity so the caller can
		// read it after save.
		po.setId(UUID.randomUUID().toString().replace("-", ""));
		// A creator already set by the caller is kept; only an empty one is replaced by the
		// current user.
		if (BeanUtils.isEmpty(po.getCreator())) {
			po.setCreator(ContextUtil.getCurrentUserId());
		}
		po.setCreateTime(new Date());
		jdbcTemplate.update("INSERT INTO FILE_ATTACHMENT (ID_, FILE_NAME_, EXT_, FILE_PATH_, TOTAL_BYTES_, MD5_, CREATOR_, CREATE_TIME_) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				po.getId(), po.getFileName(), po.getExt(), po.getFilePath(), po.getTotalBytes(), po.getMd5(), po.getCreator(), po.getCreateTime());
	}

	public void update() {
		// Creator and creation time are not touched, so they stay as they were inserted.
		jdbcTemplate.update("UPDATE FILE_ATTACHMENT SET FILE_NAME_ = ?, EXT_ = ?, FILE_PATH_ = ?, TOTAL_BYTES_ = ?, MD5_ = ? WHERE ID_ = ?",
				po.getFileName(), po.getExt(), po.getFilePath(), po.getTotalBytes(), po.getMd5(), po.getId());
	}

	public void deleteByIds(String... ids) {
		// Runs one statement per id; an unknown id deletes nothing and raises no error.
		for (String id : ids) {
			jdbcTemplate.update("DELETE FROM FILE_ATTACHMENT WHERE ID_ = ?", id);
		}
	}
}
