/*
 * Stores uploaded content under the attachment root and keeps a FILE_ATTACHMENT record for it
 * through AttachmentRepository. A whole upload goes straight to store. A chunked upload writes
 * each chunk to its own file, named by chunk number in a folder named by the file MD5, and
 * mergeChunks later joins them in number order and stores the result. Several records with one MD5
 * can share a stored file through saveFile, so deleteFile removes a file only when no record
 * points at its path any more.
 */
package com.lc.ibps.components.upload.service;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.common.file.domain.Attachment;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.common.file.repository.AttachmentRepository;
import com.lc.ibps.components.upload.model.FileInfo;
import com.lc.ibps.components.upload.util.UploadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.FilenameUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;
import org.springframework.util.StreamUtils;

/**
 * 上传服务：文件存于附件根目录下的 uploadType/id.ext，记录于 FILE_ATTACHMENT，分块存于 chunks/fileMd5/chunk
 */
@Service
public class UploadService {
	@Resource
	private AttachmentRepository attachmentRepository;

	/** 分块（isChunk 且有块号）只存该块，返回 null；否则存整个文件并记录 */
	public FileInfo uploadFile(InputStream inputStream, Map<String, Object> params) throws IOException {
		// The whole stream is read into memory before the chunk check, because both branches need
		// the bytes.
		byte[] bytes = StreamUtils.copyToByteArray(inputStream);
		String chunk = getString(params, "chunk");
		// isChunk must be the Boolean TRUE itself; the string "true" does not match, and such an
		// upload is stored whole.
		if (Boolean.TRUE.equals(params.get("isChunk")) && StringUtil.isNotEmpty(chunk)) {
			FileUtil.writeByte(getChunkPath(params, chunk), bytes);
			return null;
		}
		return store(bytes, params);
	}

	/** 该块已存，且大小为 chunkSize */
	public boolean checkChunk(Map<String, Object> params) {
		File chunk = new File(getChunkPath(params, getString(params, "chunk")));
		// A chunk of a different length counts as absent, so it gets sent again; a missing or
		// non-numeric chunkSize makes parseLong throw NumberFormatException.
		return chunk.isFile() && chunk.length() == Long.parseLong(getString(params, "chunkSize"));
	}

	/** 按块号顺序合并分块，存为一个文件并记录，删除分块 */
	public FileInfo mergeChunks(Map<String, Object> params) throws IOException {
		// An empty chunk name gives the folder that holds every chunk for this MD5.
		String chunkFolder = getChunkPath(params, "");
		File[] chunks = new File(chunkFolder).listFiles();
		// listFiles returns null when the folder does not exist, meaning no chunk was ever written
		// for this MD5.
		if (chunks == null) {
			throw new FileNotFoundException("No chunks of " + params.get("fileMd5"));
		}
		// Sorts by number, not by name: chunk 2 comes before chunk 10, which name order would
		// reverse. A non-numeric file name throws NumberFormatException.
		Arrays.sort(chunks, Comparator.comparingInt(chunk -> Integer.parseInt(chunk.getName())));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (File chunk : chunks) {
			// The whole file is put together in memory before it is stored.
			Files.copy(chunk.toPath(), bytes);
		}
		FileInfo fileInfo = store(bytes.toByteArray(), params);
		// Chunks are removed only after store has returned, so a failure in store leaves them in
		// place.
		FileUtil.deleteFile(chunkFolder);
		return fileInfo;
	}

	public boolean checkMd5(String fileMd5) {
		// Any record with this MD5 counts, whoever created it.
		return findFirst("MD5_", fileMd5) != null;
	}

	/** 秒传：为同MD5的已存文件新增一条名为 originalFilename 的记录 */
	public FileInfo saveFile(Map<String, Object> params) {
		AttachmentPo stored = findFirst("MD5_", params.get("fileMd5"));
		if (stored == null) {
			throw new IllegalArgumentException("No file with MD5 " + params.get("fileMd5"));
		}
		AttachmentPo po = new AttachmentPo();
		// Only the name comes from the request; extension, path, size and MD5 are copied, so the
		// new record points at the same stored file.
		po.setFileName(FilenameUtils.getBaseName(getString(params, "originalFilename")));
		po.setExt(stored.getExt());
		po.setFilePath(stored.getFilePath());
		po.setTotalBytes(stored.getTotalBytes());
		po.setMd5(stored.getMd5());
		po.setCreator(getString(params, "curUserId"));
		attachmentRepository.newInstance(po).save();
		// No content is read, so the bytes in the result are null.
		return toFileInfo(po, null);
	}

	/** @return 文件信息及内容；无此记录时为 null */
	public FileInfo downloadFile(String id) throws IOException {
		AttachmentPo po = attachmentRepository.get(id);
		// A record whose file is gone from disk raises an IOException here instead of returning
		// null.
		return po == null ? null : toFileInfo(po, FileUtil.readByte(getAbsolutePath(po)));
	}

	public byte[] getFile(String id) throws IOException {
		FileInfo fileInfo = downloadFile(id);
		if (fileInfo == null) {
			throw new FileNotFoundException("No attachment " + id);
		}
		return fileInfo.getFileBytes();
	}

	/** 删除记录；不再有记录使用的文件一并删除 */
	public void deleteFile(String[] ids) {
		// Records are loaded before the rows are deleted, because their file paths are needed
		// afterwards; unknown ids are skipped.
		List<AttachmentPo> pos = new ArrayList<AttachmentPo>();
		for (String id : ids) {
			AttachmentPo po = attachmentRepository.get(id);
			if (po != null) {
				pos.add(po);
			}
		}
		attachmentRepository.newInstance().deleteByIds(ids);
		for (AttachmentPo po : pos) {
			// A path still used by another record, such as one added by saveFile, keeps its file;
			// deleting the last record that uses it removes the file.
			if (findFirst("FILE_PATH_", po.getFilePath()) == null) {
				FileUtil.deleteFile(getAbsolutePath(po));
			}
		}
	}

	private FileInfo store(byte[] bytes, Map<String, Object> params) throws IOException {
		String originalFilename = getString(params, "originalFilename");
		String uploadType = getString(params, "uploadType");
		AttachmentPo po = new AttachmentPo();
		po.setFileName(FilenameUtils.getBaseName(originalFilename));
		po.setExt(FilenameUtils.getExtension(originalFilename));
		po.setTotalBytes((long) bytes.length);
		po.setMd5(DigestUtils.md5DigestAsHex(bytes));
		po.setCreator(getString(params, "curUserId"));
		// The row is saved first without a path, because the path is built from the id that save
		// generates; update then writes the path.
		Attachment attachment = attachmentRepository.newInstance(po);
		attachment.save();
		// Example: uploadType notes, id abc and ext txt give notes/abc.txt; an empty uploadType
		// uses the folder file.
		po.setFilePath((BeanUtils.isEmpty(uploadType) ? "file" : uploadType) + "/" + po.getId() + "." + po.getExt());
		FileUtil.writeByte(getAbsolutePath(po), bytes);
		attachment.update();
		return toFileInfo(po, bytes);
	}

	private AttachmentPo findFirst(String column, Object value) {
		// Page 1 with limit 1 fetches only the first match in creation-time and id order, although
		// the count query still runs.
		QueryFilter queryFilter = new QueryFilter(1, 1);
		queryFilter.addFilter(column, value, QueryOP.EQUAL);
		List<AttachmentPo> pos = attachmentRepository.query(queryFilter);
		return pos.isEmpty() ? null : pos.get(0);
	}

	private static FileInfo toFileInfo(AttachmentPo po, byte[] bytes) {
		return new FileInfo(po.getId(), po.getFileName(), po.getExt(), po.getTotalBytes(), bytes);
	}

	private static String getAbsolutePath(AttachmentPo po) {
		// Resolves the record's relative path against the configured attachment root.
		return UploadUtil.mergeAbsolutePath(AppFileUtil.ATTACH_PATH, po.getFilePath());
	}

	private static String getChunkPath(Map<String, Object> params, String chunk) {
		// Chunk files live at chunks/<fileMd5>/<chunk> under the attachment root.
		return UploadUtil.mergeAbsolutePath(AppFileUtil.ATTACH_PATH, "chunks/" + params.get("fileMd5") + "/" + chunk);
	}

	private static String getString(Map<String, Object> params, String key) {
		Object value = params.get(key);
		// Any value is turned into text with toString; an absent key gives null.
		return value == null ? null : value.toString();
	}
}
