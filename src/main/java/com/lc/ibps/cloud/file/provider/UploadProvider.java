/*
 * Exposes file upload operations over HTTP: a one-request upload, an existence check by MD5, a
 * per-chunk existence check, and a final save step that either records an already stored file or
 * merges uploaded chunks. Each public method turns its input into a flat parameter map through one
 * of the two getUploadParams overloads. It then calls getUploadService() before using the
 * inherited uploadService field, and wraps the outcome in an APIResult. Failures are not rethrown;
 * they become an ERROR_ATTACHMENT state with the exception message as the cause.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.util.RequestUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.upload.model.FileInfo;
import com.lc.ibps.file.server.api.IUploadMgrService;
import com.lc.ibps.file.server.api.IUploadService;
import com.lc.ibps.file.server.model.UploadFileVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "文件上传", value = "文件上传")
@Service
public class UploadProvider extends GenericUploadProvider implements IUploadService,IUploadMgrService {

	/**
	 * 上传文件
	 * @param file 上传的文件
	 * @return 文件信息
	 */
	@ApiOperation(value = "文件上传", notes = "根据上传参数上传文件，请在网关地址后添加“/zuul”否则中文文件会出现乱码；\r\n" +
			"request可选（暂时这样吧）参数1，uploadFileVo：{\r\n" +
			"  \"chunk\": \"string\",\r\n" +
			"  \"chunkSize\": 0,\r\n" +
			"  \"fileMd5\": \"string\",\r\n" +
			"  \"isChunk\": true,\r\n" +
			"  \"paramJson\": \"string\",\r\n" +
			"  \"uploadType\": \"string\"\r\n" +
			"}\r\n" +
			"request可选（暂时这样吧）参数uploadType：string\r\n" +
			"request可选（暂时这样吧）参数paramJson：json string\r\n" +
			"request可选（暂时这样吧）参数fileMd5：string\r\n" +
			"request可选（暂时这样吧）参数chunkSize：long\r\n" +
			"request可选（暂时这样吧）参数chunk：string\r\n" +
			"request可选（暂时这样吧）参数isChunk：boolean\r\n")
	@Override
	public APIResult<FileInfo> uploadFile(
			@ApiParam(name = "file", value = "需上传文件", required = true)
			@RequestParam(name = "file", required = true) MultipartFile file ) {
		APIResult<FileInfo> result = new APIResult<FileInfo>();
		// The optional uploadFileVo form field carries the upload settings as a JSON object
		// string. If it is missing or is not a JSON object, uploadFileVo stays null, so paramsVo
		// starts as an empty map.
		String uploadFileVoStr = getRequest().getParameter("uploadFileVo");
		UploadFileVo uploadFileVo = null;
		if(JacksonUtil.isJsonObject(uploadFileVoStr)) {
			uploadFileVo = JacksonUtil.getDTO(uploadFileVoStr, UploadFileVo.class);
		}
		Map<String,Object> paramsVo = getUploadParams(uploadFileVo);
		// The request map always holds uploadType, fileMd5, isChunk, chunk and chunkSize. After
		// the merge below, those keys take whatever the request yields, and a value given for them
		// only inside uploadFileVo does not survive. Keys that come only from uploadFileVo's
		// paramJson survive unless the request's paramJson repeats them.
		Map<String,Object> paramsRequest = getUploadParams(getRequest());
		// 请求中的参数覆盖uploadFileVo中的同名参数
		paramsVo.putAll(paramsRequest);
		return upload(file, result, paramsVo);
	}
	/**
	 * 上传
	 */
	private APIResult<FileInfo> upload(MultipartFile file, APIResult<FileInfo> result, Map<String, Object> params) {
		FileInfo fileInfo = null;
		try {
			getUploadService();
			// Filename and size come from the multipart part itself and are put after the caller's
			// map is built, so they replace any same-named keys supplied through paramJson.
			params.put("originalFilename", file.getOriginalFilename());
			params.put("fileSize", file.getSize());

			fileInfo = uploadService.uploadFile(file.getInputStream(), params);
			// File bytes are cleared before the FileInfo goes into the response, so the content is
			// not serialized back to the client. A null FileInfo leaves data unset without
			// changing the state.
			if (fileInfo != null) {
				//返回前端不需要文件byte信息，故清空。
				fileInfo.setFileBytes(null);
				result.setData(fileInfo);
			}
		} catch (Exception e) {
			// Any exception, including a failure to open the input stream, is reported in the
			// result rather than thrown, and data remains unset.
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/upload/uploadFile", e);
		}

		return result;
	}


	/**
	 * 验证文件是否已经存在
	 * @param fileMd5
	 * @return
	 */
	@ApiOperation(value = "检查文件是否存在", notes = "检查文件是否存在")
	@Override
	public APIResult<String> checkMd5(
			@ApiParam(name = "fileMd5", value = "文件唯一标识", required = true)
			@RequestParam(name = "fileMd5", required = true) String fileMd5) {
		APIResult<String> result = new APIResult<String>();
		try {
			getUploadService();
			boolean isExists = uploadService.checkMd5(fileMd5);
			// The service's boolean answer is sent as the string "Y" or "N".
			result.setData(isExists ? "Y" : "N");
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/upload/checkMd5", e);
		}

		return result;
	}

	/**
	 * 验证分块文件
	 * @param uploadFileVo
	 * @param bindingResult
	 * @return 是否存在
	 */
	@ApiOperation(value = "检查分块文件", notes = "检查分块文件")
	@Override
	public APIResult<String> checkChunk(
			@ApiParam(name = "uploadFileVo", value = "文件上传对象", required = true)
			@RequestBody(required = true) UploadFileVo uploadFileVo, BindingResult bindingResult) {
		APIResult<String> result = new APIResult<String>();
		try {
			getUploadService();
			// Only the body's fields and its paramJson feed this check; unlike uploadFile, no
			// request parameters are merged in.
			boolean isExists = uploadService.checkChunk(getUploadParams(uploadFileVo));
			result.setData(isExists ? "Y" : "N");

		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/upload/checkChunk", e);
		}
		return result;
	}

	/**
	 * 合并分块文件
	 * @param uploadFileVo
	 * @param bindingResult
	 * @return 文件信息
	 */
	@ApiOperation(value = "合并分块", notes = "合并分块")
	@Override
	public APIResult<FileInfo> saveFile( @ApiParam(name = "uploadFileVo", value = "文件上传对象", required = true)
	@RequestBody(required = true) UploadFileVo uploadFileVo,BindingResult bindingResult) {
		APIResult<FileInfo> result = new APIResult<FileInfo>();

		// The flag selects the path. True means the content is already stored (instant upload), so
		// only a file record is saved. False means the previously uploaded chunks are merged into
		// one file.
		boolean fileExists = uploadFileVo.isFileExists();//文件是否存在（文件秒传）
		Map<String, Object> params = getUploadParams(uploadFileVo);
		// Name and size are read from the body because no multipart part comes with this call.
		// They are written after paramJson is merged, so they win over same-named paramJson keys.
		params.put("originalFilename", uploadFileVo.getFileName());
		params.put("fileSize", uploadFileVo.getFileSize());

		FileInfo fileInfo = null;
		try {
			getUploadService();
			if (fileExists) {//文件存在，则直接保存文件信息记录
				fileInfo = uploadService.saveFile(params);
			} else {//文件不存在，合并分块
				fileInfo = uploadService.mergeChunks(params);
			}
			if (fileInfo != null) {
				//返回前端不需要文件byte信息，故清空。
				fileInfo.setFileBytes(null);
				result.setData(fileInfo);
			}
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/upload/mergeChunks", e);
		}
		return result;
	}
	/**
	 * 获取上传所需的参数对象
	 *
	 * @param uploadFileVo
	 * @return
	 */
	private Map<String, Object> getUploadParams(UploadFileVo uploadFileVo) {

		Map<String, Object> params = new HashMap<>();

		// A null object yields an empty, mutable map without user keys, and callers may still add
		// entries to it.
		if (null == uploadFileVo) {
			return params;
		}

		params.put("uploadType", uploadFileVo.getUploadType());
		params.put("fileMd5", uploadFileVo.getFileMd5());
		params.put("isChunk", uploadFileVo.isChunk());
		params.put("chunk", uploadFileVo.getChunk());
		params.put("chunkSize", uploadFileVo.getChunkSize());

		// paramJson entries are merged after the five base keys, so they can replace them; for
		// example, paramJson {"uploadType":"x"} overrides getUploadType(). Malformed JSON is
		// skipped without error and the base keys remain.
		if (StringUtil.isNotEmpty(uploadFileVo.getParamJson())) {
			try {
				Map<String, Object> m = JacksonUtil.toMap(uploadFileVo.getParamJson());
				if (BeanUtils.isNotEmpty(m)) {
					params.putAll(m);
				}
			} catch (Exception e) {
				// 参数JSON无法解析时忽略
			}
		}
		// The user keys are written last, so neither the object's fields nor paramJson can
		// override them.
		params.put("curUserId", ContextUtil.getCurrentUser().getUserId());
		params.put("curAccount", ContextUtil.getCurrentUser().getAccount());
		params.put("curUserName", ContextUtil.getCurrentUser().getFullname());
		return params;
	}
	/**
	 * 从请求中获取上传所需的参数对象
	 *
	 * @param request
	 * @return
	 */
	private Map<String, Object> getUploadParams(HttpServletRequest request) {
		String uploadType = RequestUtil.getString(request, "uploadType", "file");
		String paramJson = RequestUtil.getString(request, "paramJson");

		String fileMd5 = RequestUtil.getString(request, "fileMd5");
		Boolean isChunk = RequestUtil.getBoolean(request, "isChunk", true);
		String chunk = RequestUtil.getString(request, "chunk");
		// chunkSize stays the raw request string here, while the UploadFileVo overload stores the
		// object's getChunkSize() value. Consumers of the map may therefore see different types
		// under that key.
		String chunkSize = RequestUtil.getString(request, "chunkSize");
		//传输参数
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("uploadType", uploadType);
		params.put("fileMd5", fileMd5);
		params.put("isChunk", isChunk);
		params.put("chunk", chunk);
		params.put("chunkSize", chunkSize);

		if (StringUtil.isNotEmpty(paramJson)) {
			try {
				Map<String, Object> paramMap = JacksonUtil.toMap(paramJson);
				if (BeanUtils.isNotEmpty(paramMap)) {
					params.putAll(paramMap);
				}
			} catch (Exception e) {}
		}
		// As in the other overload, the user keys come last; unlike it, this map is never empty,
		// because the request is not checked for absence.
		params.put("curUserId", ContextUtil.getCurrentUser().getUserId());
		params.put("curAccount", ContextUtil.getCurrentUser().getAccount());
		params.put("curUserName", ContextUtil.getCurrentUser().getFullname());
		return params;
	}
}
