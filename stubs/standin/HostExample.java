/*
 * The start: a short example of the host service's part, since the host can't be had here. It reads
 * stubs/bank.properties, fills the request context, registers the detail service, initialises
 * BocomCmpMetaDataImpl and prints what it registers. Then, for the account and the date given, it
 * runs the fetch-list step and the download step that getBizImplClasses() offers on a PROCESSING
 * task, marks the fetched details uploaded between the two as the host would, and prints each
 * detail with the PDF written. The bank stand-in must be running (see BankStandIn).
 * Run: mvn -B -q compile exec:java -Dexec.mainClass=standin.HostExample -Dexec.args="<accNo> <yyyy-MM-dd>"
 */
package standin;

import java.io.File;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.receipt.banks.bocom.cmp.BocomCmpMetaDataImpl;
import kd.ebg.receipt.banks.bocom.cmp.receipt.download.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.bocom.cmp.receipt.fetch.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.Acnt;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class HostExample {
    public static void main(String[] args) throws Exception {
        EBContext.setContext(new EBContext(BankStandIn.loadSettings(BankStandIn.SETTINGS)));
        DownloadListDetailService detailService = new DownloadListDetailService();
        SpringContextUtil.registerBean(DownloadListDetailService.class, detailService);

        BocomCmpMetaDataImpl metaData = new BocomCmpMetaDataImpl();
        metaData.baseConfigInit();
        metaData.metaDataInit();
        System.out.println("银行版本：" + metaData.getBankVersionID() + "（" + metaData.getBankShortName() + "）" + metaData.getBankName()
                + " / " + metaData.getBankVersionName() + "，" + metaData.getExchangeProtocol() + "，" + metaData.getCharSet()
                + "，超时 " + metaData.getTimeOut() + "，配置版本 " + metaData.getPropertyConfig().getBankVersionID());
        Map<Class<?>, IBankReceiptHandle> handles = new HashMap<>();
        for (Class<? extends IBankService> serviceClass : metaData.getBizImplClasses()) {
            System.out.println("服务类：" + serviceClass.getName());
            if (IBankReceiptHandle.class.isAssignableFrom(serviceClass)) {
                handles.put(serviceClass, (IBankReceiptHandle) serviceClass.newInstance());
            }
        }

        BankReceiptHandleRequest task = new BankReceiptHandleRequest();
        task.setTaskId(1L);
        task.setTaskStatus(TaskStatus.PROCESSING.getId());
        task.setAccNo(args[0]);
        task.setTransDate(LocalDate.parse(args[1]));
        task.setBankVersionId(metaData.getBankVersionID());
        task.setHeader(new BankReceiptHandleRequest.Header(new Acnt(args[0], "CNY")));

        IBankReceiptHandle fetchList = handles.get(BankReceiptFetchListImpl.class);
        if (fetchList.match(task)) {
            for (DownloadListDetail detail : fetchList.doBiz(task).getDetails()) {
                detail.setRefId(task.getTaskId());
                detail.setUploadFlag(UploadStatusEnum.UPLOAD_SUCCESS.getId());
                detailService.save(detail);
            }
        }
        IBankReceiptHandle download = handles.get(BankReceiptDownloadImpl.class);
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(task.getBankVersionId(), task.getAccNo(), args[1]);
        if (download.match(task)) {
            for (DownloadListDetail detail : download.doBiz(task).getDetails()) {
                File pdf = new File(bakFilePath, detail.getFileName());
                System.out.println("回单：" + detail.getReceiptJson() + "，PDF：" + pdf + "（" + pdf.length() + " 字节）");
            }
        }
    }
}
