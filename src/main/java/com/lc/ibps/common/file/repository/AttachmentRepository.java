/*
 * Reads FILE_ATTACHMENT rows into AttachmentPo through JdbcTemplate and hands out Attachment
 * objects bound to the same template for writes. query builds one WHERE clause from the filter and
 * uses it twice, first to count the matching rows and then to fetch one page, and returns both as
 * a PageList.
 */
package com.lc.ibps.common.file.repository;

import com.lc.ibps.api.base.query.PageList;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.common.file.domain.Attachment;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 附件仓库
 */
@Repository
public class AttachmentRepository {
	/**
	 * Whitelist of filter fields: only these names can be spliced into the SQL text, while filter
	 * values always travel as bind parameters.
	 */
	private static final List<String> COLUMNS = Arrays.asList("ID_", "FILE_NAME_", "EXT_", "FILE_PATH_", "TOTAL_BYTES_", "MD5_", "CREATOR_", "CREATE_TIME_");
	/**
	 * Each alias matches an AttachmentPo property name, which lets BeanPropertyRowMapper fill
	 * every field.
	 */
	private static final String SELECT = "SELECT ID_ id, FILE_NAME_ fileName, EXT_ ext, FILE_PATH_ filePath, TOTAL_BYTES_ totalBytes, MD5_ md5, CREATOR_ creator, CREATE_TIME_ createTime";
	private static final BeanPropertyRowMapper<AttachmentPo> MAPPER = new BeanPropertyRowMapper<AttachmentPo>(AttachmentPo.class);

	@Resource
	private JdbcTemplate jdbcTemplate;

	/** 按过滤条件分页查询；过滤字段须是表的列 */
	public List<AttachmentPo> query(QueryFilter queryFilter) {
		// WHERE 1 = 1 lets every filter be appended in the same AND form, and it still holds when
		// there are no filters.
		StringBuilder from = new StringBuilder(" FROM FILE_ATTACHMENT WHERE 1 = 1");
		List<Object> args = new ArrayList<Object>();
		for (Object[] filter : queryFilter.getFilters()) {
			if (!COLUMNS.contains(filter[0])) {
				throw new IllegalArgumentException("No column " + filter[0]);
			}
			// Example: field EXT_ with EQUAL appends AND EXT_ = ? and binds the value.
			from.append(" AND ").append(filter[0]).append(' ').append(((QueryOP) filter[2]).getOp()).append(" ?");
			args.add(filter[1]);
		}
		// The count runs before the paging arguments are added, so it covers every matching row,
		// not just one page.
		int totalCount = jdbcTemplate.queryForObject("SELECT COUNT(*)" + from, Integer.class, args.toArray());
		args.add(queryFilter.getLimit());
		// Offset from a 1-based page number: with pageNo 2 and limit 2, the first 2 rows are
		// skipped.
		args.add((queryFilter.getPageNo() - 1) * queryFilter.getLimit());
		// ID_ breaks ties between rows with the same creation time, which keeps page boundaries
		// stable from one call to the next.
		List<AttachmentPo> rows = jdbcTemplate.query(SELECT + from + " ORDER BY CREATE_TIME_, ID_ LIMIT ? OFFSET ?", MAPPER, args.toArray());
		return new PageList<AttachmentPo>(rows, totalCount, queryFilter.getPageNo(), queryFilter.getLimit());
	}

	public AttachmentPo get(String id) {
		List<AttachmentPo> rows = jdbcTemplate.query(SELECT + " FROM FILE_ATTACHMENT WHERE ID_ = ?", MAPPER, id);
		// Null when no row has this id.
		return rows.isEmpty() ? null : rows.get(0);
	}

	public Attachment newInstance(AttachmentPo po) {
		return new Attachment(jdbcTemplate, po);
	}

	public Attachment newInstance() {
		return newInstance(new AttachmentPo());
	}
}
