/*
 * Streams stored files back over the current HTTP response, or prepares them on disk. Each
 * endpoint that uses the inherited uploadService field calls getUploadService() first and then
 * reads that field. Most endpoints return void: they write bytes straight to the response, and on
 * failure they only log the exception. delete is the one endpoint that returns an APIResult.
 * downloadByPath, office and pdf work with files on disk: office writes the attachment into an
 * openOffice directory under a configured root and converts it to PDF with jodconverter. pdf later
 * serves that converted file for the same id, so office has to run first, and both endpoints check
 * their paths with isInsideDir.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.ArrayUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.ZipUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.base.web.util.RequestUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.upload.model.FileInfo;
import com.lc.ibps.components.upload.util.UploadUtil;
import com.lc.ibps.file.server.api.IDownloadService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.io.IOException;

import org.jodconverter.OfficeDocumentConverter;
import org.jodconverter.office.DefaultOfficeManagerBuilder;
import org.jodconverter.office.OfficeException;
import org.jodconverter.office.OfficeManager;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

@Api(tags = "文件下载", value = "文件下载")
@Service
public class DownloadProvider extends GenericUploadProvider implements IDownloadService {


	@Override
	@ApiOperation(value = "文件下载", notes = "文件下载")
	public void download(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name = "attachmentId",required = true)String attachmentId) {
		try {
			// The name sent to the browser is built by UploadUtil.getFileName from the stored name
			// and extension. An empty FileInfo leaves the response untouched.
			this.getUploadService();
			FileInfo fileInfo = this.uploadService.downloadFile(attachmentId);
			// 下载请求
			if (BeanUtils.isNotEmpty(fileInfo)) {
				byte[] fileBlob = fileInfo.getFileBytes();
				String fileName = UploadUtil.getFileName(fileInfo.getFileName(), fileInfo.getExt());
				RequestUtil.downLoadFileByByte(getRequest(), getResponse(), fileBlob, fileName);
			}
		} catch (Exception e) {
			logger.error("/upload/download", e);
		}
	}

	@Override
	@ApiOperation(value = "预览", notes = "对于图片的进行预览")
	public void preview(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name = "attachmentId",required = true)String attachmentId) {
		try {
			this.getUploadService();
			FileInfo fileInfo = this.uploadService.downloadFile(attachmentId);
			// 下载请求
			if (BeanUtils.isNotEmpty(fileInfo)) {
				// Only these five extensions are written, compared against getExt() as stored. Any
				// other extension leaves the response body empty.
				String[] images = { "bmp", "gif", "jpg", "jpeg", "png" };
				if (ArrayUtil.contains(images, fileInfo.getExt())) {
					getResponse().getOutputStream().write(fileInfo.getFileBytes());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	@Override
	@ApiOperation(value = "删除文件", notes = "删除文件")
	public APIResult<Void> delete(@ApiParam(name = "attachmentIds", value = "附件Id数组", required = true)@RequestParam(name = "attachmentIds",required = true) String[] attachmentIds) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			this.getUploadService();
			this.uploadService.deleteFile(attachmentIds);
			result.setMessage("删除成功");
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/download/delete", e);
		}
		return result;
	}

	@Override
	@ApiOperation(value = "获取图片", notes = "对于图片的进行预览")
	public void getImage(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name = "attachmentId",required = true)String attachmentId) {
		try {
			this.getUploadService();
			byte[] bytes = this.uploadService.getFile(attachmentId);
			// Null or zero-length content is replaced by an empty array, because
			// OutputStream.write would throw a NullPointerException on null.
			if (bytes == null || bytes.length <= 0) {
				bytes = "".getBytes();
			}
			// The content type is image/jpeg whatever format was stored.
			getResponse().setContentType("image/jpeg; charset=UTF-8");
			getResponse().getOutputStream().write(bytes);
		} catch (Exception e) {
			logger.error("/download/getImage", e);
		}

	}

	@Override
	@ApiOperation(value = "获取文件", notes = "获取文件")
	public void getFile(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name = "attachmentId",required = true)String attachmentId) {
		try {
			this.getUploadService();
			byte[] bytes = this.uploadService.getFile(attachmentId);
			if (bytes == null || bytes.length <= 0) {
				bytes = "".getBytes();
			}
			// Unlike getImage, no content type is set here.
			getResponse().getOutputStream().write(bytes);
		} catch (Exception e) {
			logger.error("/download/getFile", e);
		}
	}

	@Override
	@ApiOperation(value = "附件下载", notes = "附件下载")
	public void downloadByPath(@ApiParam(name = "filePath", value = "附件保存路径", required = true)@RequestParam(name = "filePath",required = true) String filePath,
			@ApiParam(name = "fileName", value = "附件名称", required = true)@RequestParam(name = "fileName",required = true)String fileName,
			@ApiParam(name = "delete", value = "是否删除", required = false)@RequestParam(defaultValue = "false", name = "delete",required = false)boolean delete) {
		try {
			// 拒绝跳出附件目录的路径
			if (filePath.contains("..")) {
				logger.error("/download/download: invalid filePath");
				return;
			}
			// trimSuffix drops a trailing separator from the root before one is added back. For
			// example, root "/data/attach/" with filePath "docs/a" gives "/data/attach/docs/a" on
			// Unix. Forward slashes in filePath become the platform separator.
			String fullPath = StringUtil.trimSuffix(AppFileUtil.ATTACH_PATH, File.separator) + File.separator + filePath.replace("/", File.separator);
			// The download below reads fullPath + ".zip", so the zip step must run first and
			// produce that file. The client gets fileName with ".zip" added.
			ZipUtil.zip(fullPath, delete);
			// 下载请求
			RequestUtil.downLoadFile(getRequest(), getResponse(), fullPath + ".zip", fileName + ".zip");
			// When delete is true, the archive is removed only after it has been streamed.
			if (delete)
				FileUtil.deleteFile(fullPath + ".zip");
		} catch (Exception e) {
			logger.error("/download/download", e);
		}
	}

	@Override
	@ApiOperation(value = "获取头像", notes = "获取头像")
	public void getAvatar(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name = "attachmentId",required = true)String attachmentId) {
		try {
			this.getUploadService();
			// Any failure goes to the catch, which serves the bundled default image. That includes
			// a missing attachment and a null array making write throw.
			byte[] fileBlob = this.uploadService.getFile(attachmentId);
			getResponse().getOutputStream().write(fileBlob);
		} catch (Exception e) {
			logger.error("/attachment/getAvatar", e);
			// 如果没有头像，则读取默认图片
			String fullPath = AppFileUtil.getRealPath("/commons/image/default_use_image.jpg");
			try {
				byte[] bytes = FileUtil.readByte(fullPath);
				getResponse().getOutputStream().write(bytes);
			} catch (Exception e2) {
				logger.error("/download/getAvatar", e2);
			}

		}
	}


	@Override
	@ApiOperation(value = " 获取office控件", notes = "获取office控件")
	public void office(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name = "attachmentId",required = true) String attachmentId) {
		try {
			// The root is office.outputDir, or the base path when that property is empty.
			String path = getOfficeOutputDir();
			this.getUploadService();
			FileInfo fileInfo = this.uploadService.downloadFile(attachmentId);
			// 下载请求
			if (BeanUtils.isNotEmpty(fileInfo)) {
				String ext = fileInfo.getExt();

				String[] office = { "doc", "docx", "ppt", "pptx", "xls", "xlsx" };
				if (ArrayUtil.contains(office, ext)) {
					// Both file names embed attachmentId, so an id such as "../x" would resolve
					// outside openOffice. They are therefore checked before anything is written.
					String filePath = UploadUtil.mergeAbsolutePath(path, "openOffice");
					String sourceFile = filePath + File.separator + attachmentId + "." + ext;
					String destFile = filePath + File.separator + attachmentId + ".pdf";
					if (!isInsideDir(filePath, sourceFile) || !isInsideDir(filePath, destFile)) {
						logger.error("/download/office: invalid attachmentId");
						return;
					}
					// Existing source and PDF files are reused, so repeat requests for the same id
					// skip both the write and the conversion.
					if (!FileUtil.isExistFile(sourceFile)) {
						FileUtil.createFolderFile(sourceFile);
						FileUtil.writeByte(sourceFile, fileInfo.getFileBytes());
					}
					// office writes nothing to the response. The PDF only lands on disk for pdf()
					// to serve later.
					if (!FileUtil.isExistFile(destFile)) {
						this.office2PDF(sourceFile, destFile);
					}
				}
			}
		} catch (Exception e) {
			logger.error("/download/office", e);
		}
	}
	
	@Override
	@ApiOperation(value = " pdf 输入", notes = "pdf 输入")
	public void pdf(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name = "attachmentId",required = true) String attachmentId) {
		try {
			String path = getOfficeOutputDir();

			String filePath = UploadUtil.mergeAbsolutePath(path, "openOffice");
			// No conversion happens here, so a PDF must already exist from office(). The download
			// name is the bare attachmentId, without ".pdf".
			String destFile = filePath + File.separator + attachmentId + ".pdf";
			if (!isInsideDir(filePath, destFile)) {
				logger.error("/download/pdf: invalid attachmentId");
				return;
			}
			// 下载请求
			RequestUtil.downLoadFile(getRequest(), getResponse(), destFile, attachmentId);

		} catch (Exception e) {
			logger.error("/download/pdf", e);
		}
	}

	/**
	 * Both paths are canonicalised, which resolves ".." and links, and then compared by prefix.
	 * Adding the separator stops a sibling such as "/out/openOffice2/x" from matching the base
	 * "/out/openOffice". The base itself returns false. An IOException from canonicalisation goes
	 * to the caller's catch.
	 */
	private static boolean isInsideDir(String baseDir, String target) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String path = new File(target).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * 文件输出路径，未配置时使用基础路径
	 */
	private String getOfficeOutputDir() {
		String dir = AppUtil.getProperty("office.outputDir");
		if (BeanUtils.isEmpty(dir)) {
			return AppFileUtil.getBasePath();
		}
		return dir;
	}

	/**
	 * Starts a new office process for every conversion, on the port from office.port (default
	 * 2002), converts the file and stops the process. Returns 0 on success, or 1 after logging a
	 * failure. The finally block stops the manager whenever one was built.
	 */
	private int office2PDF(String sourceFile, String destFile) {
		OfficeManager officeManager = null;
		try {
			File inputFile = new File(sourceFile);
			File outputFile = new File(destFile);

			// Creates the PDF's parent folder, because the converter writes straight to
			// outputFile.
			if (!outputFile.getParentFile().exists()) {
				outputFile.getParentFile().mkdirs();
			}
			String officeHome = getOfficeHome();
			DefaultOfficeManagerBuilder config = new DefaultOfficeManagerBuilder();
			config.setOfficeHome(officeHome);
			config.setPortNumber(Integer.parseInt(AppUtil.getProperty("office.port", "2002")));
			officeManager = config.build();
			officeManager.start();

			OfficeDocumentConverter converter = new OfficeDocumentConverter(officeManager);

			converter.convert(inputFile, outputFile);
			officeManager.stop();

			return 0;
		} catch (Exception e) {
			logger.error("/download/office :", e);
			return 1;
		} finally {
			if (officeManager != null) {
				try {
					officeManager.stop();
				} catch (OfficeException e) {
					logger.error("/download/office :", e);
				}
			}
		}
	}

	/** @return openOffice 安装文件夹，以路径分隔符结尾 */
	private static String getOfficeHome() {
		// Adds a separator when the configured value lacks one, so "/opt/office" becomes
		// "/opt/office/".
		String officeHome = AppUtil.getProperty("office.home");
		if (officeHome.charAt(officeHome.length() - 1) != File.separatorChar) {
			officeHome += File.separatorChar;
		}
		return officeHome;
	}
}
