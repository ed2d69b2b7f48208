/*
 * Drives the file service end to end through MockMvc, against an in-memory H2 database, with files
 * written under target folders. The helpers send a request and read one JSON path from the reply.
 * json posts a JSON body as a named account through the X-User-Id and X-User-Account headers, and
 * upload sends a multipart file as the user uploader. The tests cover paging by user and for
 * admin, renaming and removal, whole and chunked uploads, instant upload by MD5 with a shared
 * file, downloads and previews, folder zips, and Office to PDF conversion.
 */
package com.lc.ibps.cloud.file.provider;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;

import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.util.DigestUtils;

/**
 * The datasource points at H2, and the attachment root and office output point at target folders;
 * ROOT must stay equal to file.attachment.path.
 */
@SpringBootTest(properties = { "spring.datasource.url=jdbc:h2:mem:test", "file.attachment.path=target/test-attachments", "office.outputDir=target/test-office" })
@AutoConfigureMockMvc
class ProvidersTest {
	static final String ROOT = "target/test-attachments/";

	@Autowired
	MockMvc mvc;

	MockHttpServletResponse send(RequestBuilder request) throws Exception {
		return mvc.perform(request).andReturn().getResponse();
	}

	<T> T json(String path, String json, String account, String field) throws Exception {
		// The user id sent is the account plus -id, so records created as alice have the creator
		// alice-id.
		String body = send(post(path).contentType(MediaType.APPLICATION_JSON).content(json).header("X-User-Id", account + "-id").header("X-User-Account", account)).getContentAsString();
		// The result type is whatever JsonPath gives for the field, cast to the caller's target
		// type.
		return JsonPath.read(body, field);
	}

	<T> T read(RequestBuilder request, String field) throws Exception {
		return JsonPath.read(send(request).getContentAsString(), field);
	}

	byte[] bytes(String path, String id) throws Exception {
		return send(get(path).param("attachmentId", id)).getContentAsByteArray();
	}

	/** uploads through /upload/uploadFile; params are name, value pairs; returns the new id, null for a chunk */
	String upload(String name, byte[] content, String... params) throws Exception {
		// Part name file with no content type; the original name supplies the base name and
		// extension that are stored.
		MockMultipartHttpServletRequestBuilder request = multipart("/upload/uploadFile").file(new MockMultipartFile("file", name, null, content));
		request.header("X-User-Id", "uploader");
		// params alternate name and value, so they must come in pairs.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		Map<String, Object> data = read(request, "$.data");
		// A chunk upload answers with null data, so null is returned for it.
		return data == null ? null : (String) data.get("id");
	}

	@Test
	void usersSeeOwnRecordsAdminAllByPage() throws Exception {
		// alice saves twice and bob once, all with ext pagetest, so the filter keeps rows from
		// other tests out.
		for (String account : Arrays.asList("alice", "alice", "bob")) {
			json("/attachment/save", "{\"fileName\":\"f\",\"ext\":\"pagetest\"}", account, "$.state");
		}
		String filter = "{\"parameters\":{\"EXT_\":\"pagetest\"}";
		// A non-admin user sees only their own records: alice counts 2 of the 3.
		assertEquals(2, (int) json("/attachment/query", filter + "}", "alice", "$.data.totalCount"));
		assertEquals(Arrays.asList("bob-id"), json("/attachment/query", filter + "}", "bob", "$.data.dataResult[*].creator"));
		String page2 = filter + ",\"pageNo\":2,\"limit\":2}";
		// admin sees all 3; page 2 with limit 2 holds only the third, bob's, in creation order.
		assertEquals(3, (int) json("/attachment/query", page2, "admin", "$.data.totalCount"));
		assertEquals(Arrays.asList("bob-id"), json("/attachment/query", page2, "admin", "$.data.dataResult[*].creator"));
		// A parameter name that is not a column is refused with the attachment error state 6010000
		// instead of reaching the SQL.
		assertEquals(6010000, (int) json("/attachment/query", "{\"parameters\":{\"ID_ = ID_ OR 1\":1}}", "admin", "$.state"));
	}

	@Test
	void getRenameRemove() throws Exception {
		// save reports the new id under variables, not under data.
		String id = json("/attachment/save", "{\"fileName\":\"old\"}", "alice", "$.variables.id");
		send(post("/attachment/modifyName").param("attachmentId", id).param("fileName", "new"));
		assertEquals("new", read(get("/attachment/get").param("attachmentId", id), "$.data.fileName"));
		// Ids go comma-separated, and an unknown id alongside does not stop the removal.
		send(post("/attachment/remove").param("attachmentIds", id + ",other"));
		assertNull(read(get("/attachment/get").param("attachmentId", id), "$.data"));
		// Renaming a removed record answers with the error state.
		assertEquals(6010000, (int) read(post("/attachment/modifyName").param("attachmentId", id).param("fileName", "x"), "$.state"));
	}

	@Test
	void plainUploadIsStoredWhole() throws Exception {
		byte[] content = UUID.randomUUID().toString().getBytes();
		// The curUserId in paramJson is expected to be ignored in favour of the header user.
		String id = upload("note.txt", content, "uploadType", "notes", "paramJson", "{\"curUserId\":\"other\"}");
		Map<String, Object> record = read(get("/attachment/get").param("attachmentId", id), "$.data");
		assertEquals(DigestUtils.md5DigestAsHex(content), record.get("md5"));
		assertEquals("uploader", record.get("creator"));
		// Stored as <uploadType>/<id>.<ext> under the root.
		assertArrayEquals(content, Files.readAllBytes(Paths.get(ROOT, "notes", id + ".txt")));
	}

	@Test
	void chunksJoinInNumberOrder() throws Exception {
		String md5 = UUID.randomUUID().toString();
		// Checks chunk 10 with size 3; every part below is three bytes, so it matches once
		// uploaded.
		String check = "{\"fileMd5\":\"" + md5 + "\",\"chunk\":\"10\",\"chunkSize\":3}";
		assertEquals("N", json("/upload/checkChunk", check, "", "$.data"));
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		for (int chunk = 0; chunk <= 10; chunk++) {
			// Parts 000 to 010 make eleven chunks, where name order would put 10 before 2, so the
			// merged bytes equal whole only when they are joined in number order.
			byte[] part = String.format("%03d", chunk).getBytes();
			whole.write(part);
			upload("big.bin", part, "isChunk", "true", "chunk", String.valueOf(chunk), "fileMd5", md5);
		}
		assertEquals("Y", json("/upload/checkChunk", check, "", "$.data"));
		// Without fileExists, saveFile merges the chunks; the creator comes from the header, not
		// from paramJson.
		String id = json("/upload/saveFile", "{\"fileMd5\":\"" + md5 + "\",\"fileName\":\"big.bin\",\"paramJson\":\"{\\\"curUserId\\\":\\\"other\\\"}\"}", "alice", "$.data.id");
		assertEquals("alice-id", read(get("/attachment/get").param("attachmentId", id), "$.data.creator"));
		assertArrayEquals(whole.toByteArray(), bytes("/download/getFile", id));
	}

	/** instant upload, then delete: the shared stored file outlives one of its records */
	@Test
	void instantUploadByMd5AndDelete() throws Exception {
		byte[] content = UUID.randomUUID().toString().getBytes();
		String md5 = DigestUtils.md5DigestAsHex(content);
		assertEquals("N", read(get("/upload/checkMd5").param("fileMd5", md5), "$.data"));
		String id = upload("a.txt", content);
		assertEquals("Y", read(get("/upload/checkMd5").param("fileMd5", md5), "$.data"));
		// With fileExists true, the stored file gets a second record under the name b.txt.
		String copy = json("/upload/saveFile", "{\"fileExists\":true,\"fileMd5\":\"" + md5 + "\",\"fileName\":\"b.txt\"}", "", "$.data.id");
		// An MD5 that matches no stored file fails with the error state.
		assertEquals(6010000, (int) json("/upload/saveFile", "{\"fileExists\":true,\"fileMd5\":\"none\"}", "", "$.state"));
		send(post("/download/delete").param("attachmentIds", id));
		// The file survives deleting the first record, because the copy still points at it.
		assertArrayEquals(content, bytes("/download/getFile", copy));
		send(post("/download/delete").param("attachmentIds", copy));
		// Once the last record is gone, the stored file is deleted too.
		assertFalse(new File(ROOT + "file/" + id + ".txt").exists());
	}

	@Test
	void downloadKeepsUtf8Name() throws Exception {
		MockHttpServletResponse response = send(get("/download/download").param("attachmentId", upload("报告.txt", "内容".getBytes(StandardCharsets.UTF_8))));
		assertEquals("内容", response.getContentAsString(StandardCharsets.UTF_8));
		// The name is sent as percent-encoded UTF-8 in the filename* form.
		assertTrue(response.getHeader("Content-Disposition").contains("UTF-8''%E6%8A%A5%E5%91%8A.txt"));
	}

	@Test
	void previewImagesAndAvatar() throws Exception {
		byte[] content = { 1, 2, 3 };
		String png = upload("p.png", content);
		assertArrayEquals(content, bytes("/download/preview", png));
		assertArrayEquals(content, bytes("/download/getImage", png));
		assertArrayEquals(content, bytes("/download/getAvatar", png));
		// preview returns no bytes for a non-image such as a .txt file.
		assertEquals(0, bytes("/download/preview", upload("p.txt", content)).length);
		// getAvatar falls back to the default image when the id is unknown.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/webapp/commons/image/default_use_image.jpg")), bytes("/download/getAvatar", "none"));
	}

	@Test
	void downloadByPathZipsFolder() throws Exception {
		String id = upload("z.txt", new byte[] { 1 }, "uploadType", "zipped");
		// A path that climbs with .. gets an empty reply, even though it resolves to the same
		// folder.
		assertEquals(0, send(get("/download/downloadByPath").param("filePath", "zipped/../zipped").param("fileName", "z")).getContentLength());
		byte[] zip = send(get("/download/downloadByPath").param("filePath", "zipped").param("fileName", "z").param("delete", "true")).getContentAsByteArray();
		// Zip entry names are relative to the root and include the folder.
		assertEquals("zipped/" + id + ".txt", new ZipInputStream(new ByteArrayInputStream(zip)).getNextEntry().getName());
		// delete=true removes the folder once it is zipped.
		assertFalse(new File(ROOT + "zipped").exists());
	}

	@Test
	void officeConvertsToPdf() throws Exception {
		String id = upload("memo.docx", Files.readAllBytes(Paths.get("src/test/resources/memo.docx")));
		send(get("/download/office").param("attachmentId", id));
		// A PDF begins with %PDF; ISO-8859-1 maps those four bytes to characters one for one.
		assertEquals("%PDF", new String(bytes("/download/pdf", id), 0, 4, StandardCharsets.ISO_8859_1));
	}
}
