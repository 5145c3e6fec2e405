/*
 * Checks that the download step returns, in the order they were saved, only the stored download
 * details whose refId equals the task ID. The detail service is filled by hand and registered in
 * SpringContextUtil before doBiz runs.
 */
package kd.ebg.receipt.banks.bocom.cmp.receipt.download;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.Test;

public class BankReceiptDownloadImplTest {
    private static DownloadListDetail detail(long taskId) {
        DownloadListDetail detail = new DownloadListDetail();
        detail.setRefId(taskId);
        return detail;
    }

    @Test
    public void returnsTheDetailsOfItsTaskOnly() {
        DownloadListDetailService detailService = new DownloadListDetailService();
        DownloadListDetail first = detail(7L);
        DownloadListDetail second = detail(7L);
        detailService.save(first);
        // A detail of task 8 is saved between the two of task 7, so the expected list shows both
        // that the foreign entry is filtered out and that saving order is kept.
        detailService.save(detail(8L));
        detailService.save(second);
        SpringContextUtil.registerBean(DownloadListDetailService.class, detailService);

        BankReceiptHandleRequest request = new BankReceiptHandleRequest();
        request.setTaskId(7L);
        // The task is marked PROCESSING, the status the receipt steps accept.
        request.setTaskStatus(TaskStatus.PROCESSING.getId());
        assertEquals(Arrays.asList(first, second), new BankReceiptDownloadImpl().doBiz(request).getDetails());
    }
}
