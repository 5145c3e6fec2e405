/*
 * Returns the receipt download details already stored for the current task, without contacting the
 * bank. match accepts only tasks in the PROCESSING state. doBiz first calls init to fetch the
 * DownloadListDetailService bean, then loads the details by task id and wraps them in a success
 * response.
 */
package kd.ebg.receipt.banks.bocom.cmp.receipt.download;

import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 交通银行云跨行系统
 * 回单下载
 * 直接查询任务已入库的下载明细返回
 *
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

        /**
         * Filled by init on every doBiz call and null until then, so doBiz runs init before
         * anything reads it.
         */
        public DownloadListDetailService downloadListDetailService;

    public void init(BankReceiptHandleRequest request) {
        // 从Spring容器中获取下载明细服务
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        int taskStatus = request.getTaskStatus();
        return taskStatus == TaskStatus.PROCESSING.getId();
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);

        long taskId = request.getTaskId();
        // Every detail linked to the task id is returned, whatever its upload flag, because no
        // filtering happens here.
        List<DownloadListDetail> downloadListDetails = this.downloadListDetailService.selectByRefId(taskId);

        return BankReceiptHandleResponseEB.success(downloadListDetails);
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "";
    }

    public String getBizDesc() {
        return "";
    }
}
