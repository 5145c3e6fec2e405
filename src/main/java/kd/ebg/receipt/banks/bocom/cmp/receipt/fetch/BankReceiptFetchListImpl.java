/*
 * Builds the receipt list for one account and one transaction date, reusing receipts already
 * uploaded for the task and downloading the rest from the bank. doBiz first loads the task's
 * stored details into a map of the successfully uploaded ones, keyed by PDF file name, and then
 * queries the day's receipts with BankReceiptQueryImpl. Each receipt not in the map gets its own
 * download query by rcptEncde. Its ZIP is fetched into the account/date backup folder,
 * extractPdfFromZip pulls out the first entry, and that entry is written beside it as a PDF.
 * isWithinFolder guards every file name before it is used as a path, and a failure on one receipt
 * is logged and skipped.
 */
package kd.ebg.receipt.banks.bocom.cmp.receipt.fetch;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.bocom.cmp.receipt.api.BankReceiptDownloadQueryImpl;
import kd.ebg.receipt.banks.bocom.cmp.receipt.api.BankReceiptQueryImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.DownloadUtils;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 交通银行云跨行系统
 * 获取回单清单
 *
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    /**
     * Set by init, which doBiz calls on entry, so it is null before the first doBiz call.
     */
    public DownloadListDetailService downloadListDetailService;

    public void init(BankReceiptHandleRequest request) {
        // 从Spring容器中获取下载明细服务
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        int taskStatus = request.getTaskStatus();
        // Only tasks still in the PROCESSING state are handled by this implementation.
        return taskStatus == TaskStatus.PROCESSING.getId();
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);

        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        long taskId = request.getTaskId();
        // Collects reused and newly written details in the order of the bank query; the capacity
        // of 1 is only a starting size and the list grows as needed.
        List<DownloadListDetail> result = new ArrayList<>(1);

        // 已上传成功的回单直接复用，不再重复下载
        List<DownloadListDetail> downloadListDetails = this.downloadListDetailService.selectByRefId(taskId);
        Map<String, DownloadListDetail> existMap = Maps.newHashMapWithExpectedSize(1);
        // Only details whose upload flag is UPLOAD_SUCCESS go into the map; if two share a file
        // name, the later one replaces the earlier.
        for (DownloadListDetail downloadListDetail : downloadListDetails) {
            if (downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                existMap.put(downloadListDetail.getFileName(), downloadListDetail);
            }
        }

        // 支持追加币种查询
        String bankCurrency = request.getHeader().getAcnt().getCurrency();
        BankReceiptQueryImpl bankReceiptQuery = new BankReceiptQueryImpl();
        bankReceiptQuery.setBankCurrency(bankCurrency);
        // Start and end are both transDate, so the query covers exactly one day, in the currency
        // set just above.
        List<DetailInfo> detailInfos = bankReceiptQuery.queryTransDetail(accNo, transDate, transDate);

        // 按账号和日期获取临时文件夹的路径，我们把文件写到临时文件夹里面
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(request.getBankVersionId(), accNo, transDateStr);
        for (DetailInfo detailInfo : detailInfos) {
            String jsonStr = detailInfo.getJson();
            JSONObject dataItem = JSONObject.parseObject(jsonStr);
            
            // 从解析的JSON中获取rcptEncde和fileName
            String rcptEncde = dataItem.getString("rcptEncde");
            String fileName = dataItem.getString("fileName");
            
            // 检查是否已经下载过且上传成功：已保存的明细以PDF文件名为准
            String pdfFileName = StringUtils.replace(fileName, ".zip", ".pdf");
            if (existMap.containsKey(pdfFileName)) {
                DownloadListDetail downloadListDetail = existMap.get(pdfFileName);
                downloadListDetail.setReceiptJson(jsonStr);
                result.add(downloadListDetail);
            } else {
                // 使用rcptEncde再次调用download接口获取文件下载链接
                try {
                    BankReceiptDownloadQueryImpl downloadQuery = new BankReceiptDownloadQueryImpl();
                    // One download query per receipt: the list holds only this receipt's
                    // rcptEncde, and only the first returned entry is read below, so an empty
                    // answer adds nothing to the result.
                    downloadQuery.setRcptEncdeList(Collections.singletonList(rcptEncde));
                    List<DetailInfo> dlInfos = downloadQuery.queryTransDetail(accNo, transDate, transDate);
                    
                    if (!dlInfos.isEmpty()) {
                        JSONObject dlData = JSONObject.parseObject(dlInfos.get(0).getJson());
                        String fileUrl = dlData.getString("fileUrl");
                        // 使用download接口返回的fileName，如果没有则使用原来的fileName
                        String dlFileName = dlData.getString("fileName");
                        // Falls back to the list query's fileName when the download answer has no
                        // fileName or an empty one.
                        if (dlFileName == null || dlFileName.isEmpty()) {
                            dlFileName = fileName;
                        }
                        
                        logger.info("回单文件下载地址：{}", fileUrl);
                        
                        // 修改文件名：把zip改为pdf
                        String pdfName = dlFileName.replace(".zip", ".pdf");
                        // Both the ZIP name and the PDF name must resolve to a path strictly
                        // inside the backup folder; otherwise the receipt is logged and skipped
                        // with continue, and no download is attempted.
                        if (!isWithinFolder(bakFilePath, dlFileName) || !isWithinFolder(bakFilePath, pdfName)) {
                            logger.error("回单文件名不合法，rcptEncde=" + rcptEncde + "，fileName=" + dlFileName);
                            continue;
                        }
                        String filePath = bakFilePath + File.separator + pdfName;
                        
                        // 从ZIP文件中提取PDF
                        byte[] pdfBytes = extractPdfFromZip(fileUrl, bakFilePath, dlFileName);
                        
                        // 写入PDF文件
                        boolean writeSuccess = FileCommonUtils.write2File(pdfBytes, filePath);
                        // The detail is added only when the write reports success; its fileName is
                        // the PDF name and its fileLink the ZIP name.
                        if (writeSuccess) {
                            DownloadListDetail downloadListDetail = new DownloadListDetail();
                            downloadListDetail.setFileName(pdfName);
                            downloadListDetail.setFileLink(dlFileName);
                            downloadListDetail.setReceiptJson(jsonStr);
                            result.add(downloadListDetail);
                        }
                    }
                } catch (Exception e) {
                    logger.error("下载回单文件失败，rcptEncde=" + rcptEncde, e);
                }
            }
        }
        return BankReceiptHandleResponseEB.success(result);
    }

    /**
     * 从ZIP文件URL中下载并提取PDF文件内容
     *
     * @param zipUrl ZIP文件URL
     * @param bakFilePath 临时文件目录路径
     * @param fileName 文件名
     * @return ZIP中第一个条目的字节数组；ZIP为空或第一个条目是目录时返回null
     * @throws Exception 下载或处理异常
     */
    public byte[] extractPdfFromZip(String zipUrl, String bakFilePath, String fileName) throws Exception {
        // Checked again here because the method is public and fileName is used directly as a path
        // under bakFilePath.
        if (!isWithinFolder(bakFilePath, fileName)) {
            throw new IllegalArgumentException("Invalid receipt file name: " + fileName);
        }
        // 使用DownloadUtils.download下载文件到临时目录
        DownloadUtils.download(zipUrl, bakFilePath, fileName);
        // The File handle is taken right after the download so the finally block can delete the
        // ZIP whether reading succeeds, returns null or throws.
        File receiptFile = FileCommonUtils.getFileByPath(bakFilePath, fileName);

        try (ZipFile zipFile = new ZipFile(bakFilePath + File.separator + fileName)) {
            // 只读取ZIP文件中的第一个条目
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // Only the first entry is read and later entries are ignored; its content is returned
            // whatever its extension.
            if (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    // 读取ZIP中的PDF文件内容
                    try (InputStream inputStream = zipFile.getInputStream(entry)) {
                        return DownloadUtils.readInputStream(inputStream);
                    }
                }
            }
            return null;
        } finally {
            // 清理：删除临时ZIP文件
            if (!receiptFile.delete()) {
                logger.error("删除临时ZIP文件失败：{}", receiptFile.getAbsolutePath());
            }
        }
    }

    /**
     * Rejects null or empty names, then resolves the name against the absolute, normalized folder;
     * a null folder counts as an empty path, that is, the working directory.
     */
    private static boolean isWithinFolder(String folder, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        Path base = Paths.get(folder == null ? "" : folder).toAbsolutePath().normalize();
        Path target = base.resolve(name).normalize();
        // Example with folder /data/bak: a.zip gives /data/bak/a.zip and passes, while ../a.zip
        // normalizes to /data/a.zip and fails startsWith. A name of . normalizes to /data/bak
        // itself and fails the equality test. Path.startsWith compares whole name elements, so
        // /data/bak2 is not inside /data/bak.
        return !target.equals(base) && target.startsWith(base);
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
