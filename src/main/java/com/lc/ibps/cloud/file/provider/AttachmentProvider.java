/*
 * Serves attachment metadata records: a paged query, a lookup by id, save, rename and batch
 * delete. Reads go straight to attachmentRepository, while writes build an Attachment domain
 * object with the repository's newInstance and call its save, update or deleteByIds. Every method
 * catches any exception and turns it into an APIResult that carries the ERROR_ATTACHMENT code and
 * text plus the exception message. Callers therefore get a result object back instead of a thrown
 * error. For users who are not super, the query only returns rows they created themselves.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.domain.Attachment;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.common.file.repository.AttachmentRepository;
import com.lc.ibps.file.server.api.IAttachmentMgrService;
import com.lc.ibps.file.server.api.IAttachmentService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.stereotype.Service;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@Api(tags = "附件中心", value = "附件中心")
@Service
public class AttachmentProvider extends GenericUploadProvider implements IAttachmentService, IAttachmentMgrService {
	/**
	 * The injected repository is the read path for query and get, and the factory for the
	 * Attachment domain objects used by every write.
	 */
	@Resource
	private AttachmentRepository attachmentRepository;

	@Override
	@ApiOperation(value = "【附件】列表(分页条件查询)数据", notes = "【附件】列表(分页条件查询)数据")
	public APIResult<APIPageList<AttachmentPo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true)@RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<AttachmentPo>> result = new APIResult<APIPageList<AttachmentPo>>();
		try {
			QueryFilter  queryFilter = getQueryFilter(request);
			// A non-super user gets an extra equality filter on CREATOR_, so they page only
			// through attachments they created. A super user runs the request's filter unchanged.
			if(!ContextUtil.isSuper()){
				queryFilter.addFilter("CREATOR_", ContextUtil.getCurrentUserId(), QueryOP.EQUAL);
			}
			List<AttachmentPo> data = attachmentRepository.query(queryFilter);
			// The inherited getAPIPageList wraps the repository list into the page structure the
			// caller receives.
			APIPageList<AttachmentPo> apiPageData = getAPIPageList(data);
			result.setData(apiPageData);
		} catch (Exception e) {
			// Each method in this class handles errors the same way: it keeps the result object,
			// overwrites its state and message with ERROR_ATTACHMENT, puts the exception text in
			// cause, and logs under the endpoint path.
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/attachment/query", e);
		}
		return result;
	}

	@Override
	@ApiOperation(value = "查询", notes = "根据id查询")
	public APIResult<AttachmentPo> get(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name = "attachmentId",required = true)String attachmentId) {
		APIResult<AttachmentPo> result = new APIResult<AttachmentPo>();
		try {
			// The repository record is set as data exactly as returned, with no extra filtering by
			// creator, unlike query.
			AttachmentPo attachment = attachmentRepository.get(attachmentId);
			result.setData(attachment);

		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/attachment/get", e);
		}
		return result;
	}

	@Override
	@ApiOperation(value = "保存", notes = "保存【附件】信息")
	public APIResult<Void> save(@ApiParam(name = "attachmentPo", value = "附件对象", required = true)@RequestBody(required = true) @Valid AttachmentPo attachmentPo, BindingResult bindingResult) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// The posted po is wrapped in a domain object before saving. Bean validation on the
			// parameter is declared, but bindingResult is never inspected here.
			Attachment attachment = attachmentRepository.newInstance(attachmentPo);
			attachment.save();
			result.setMessage("保存【附件】成功");
			// 将保存的id返回
			result.addVariable("id", attachmentPo.getId());
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/attachment/save", e);
		}
		return result;
	}

	@Override
	@ApiOperation(value = " 修改附件名", notes = " 修改附件名")
	public APIResult<Void> modifyName(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name = "attachmentId",required = true) String attachmentId,
			@ApiParam(name = "fileName", value = "附件名称", required = true)@RequestParam(name = "fileName",required = true) String fileName) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// Rename is a read-modify-write: the stored record is loaded, only fileName is
			// changed, and the whole po is passed to update, so other fields keep their stored
			// values. If get returns null, setFileName throws a NullPointerException and the catch
			// reports ERROR_ATTACHMENT.
			AttachmentPo po = attachmentRepository.get(attachmentId);
			po.setFileName(fileName);
			Attachment attachment = attachmentRepository.newInstance(po);
			attachment.update();
			result.setMessage("修改文件名称成功");
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/attachment/modifyName", e);
		}
		return result;
	}

	@Override
	@ApiOperation(value = "批量删除【附件】记录", notes = "批量删除【附件】记录")
	public APIResult<Void> remove(@ApiParam(name = "attachmentIds", value = "附件ID数组", required = true)@RequestParam(name = "attachmentIds",required = true) String[] attachmentIds) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// An empty domain object is created only so that deleteByIds can be called with the
			// whole id array in one call.
			Attachment attachment = attachmentRepository.newInstance();
			attachment.deleteByIds(attachmentIds);
			result.setMessage("删除成功");
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/attachment/remove", e);
		}
		return result;
	}

}
