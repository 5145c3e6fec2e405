/*
 * Tests the fetch-list step, which lists one account's receipts for a day at the fixture's bank,
 * downloads each one and leaves the PDFs in the backup folder under BOCOM_CMP, the account and the
 * date. All tests share one fixture and one DownloadListDetailService registered in
 * SpringContextUtil, so details saved by one test stay visible to later ones. Each test therefore
 * uses its own account and task ID. The tests also cover a rerun that reuses an uploaded detail,
 * the refusal of a file name that leaves the backup folder, and which task status the step
 * accepts.
 */
package kd.ebg.receipt.banks.bocom.cmp.receipt.fetch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import kd.ebg.receipt.banks.bocom.cmp.BankFixture;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.Acnt;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.BeforeClass;
import org.junit.Test;

public class BankReceiptFetchListImplTest {
    private static final LocalDate DAY = LocalDate.of(2026, 12, 2);

    private static BankFixture fixture;
    /**
     * Static, so every test and every step run sees the same saved details.
     */
    private static final DownloadListDetailService detailService = new DownloadListDetailService();

    @BeforeClass
    public static void startBank() throws Exception {
        fixture = new BankFixture();
        SpringContextUtil.registerBean(DownloadListDetailService.class, detailService);
    }

    /**
     * Builds a task request for DAY with version ID BOCOM_CMP and a CNY account header that
     * carries the same account number as accNo.
     */
    private static BankReceiptHandleRequest task(long taskId, String accNo, TaskStatus status) {
        BankReceiptHandleRequest request = new BankReceiptHandleRequest();
        request.setTaskId(taskId);
        request.setTaskStatus(status.getId());
        request.setAccNo(accNo);
        request.setTransDate(DAY);
        request.setBankVersionId("BOCOM_CMP");
        request.setHeader(new BankReceiptHandleRequest.Header(new Acnt(accNo, "CNY")));
        return request;
    }

    /**
     * The expected backup path is bakDir/BOCOM_CMP/<account>/<ISO date>, matching the task's
     * version ID, account and transaction date.
     */
    private static File bakFolder(String accNo) {
        return fixture.bakDir.resolve("BOCOM_CMP").resolve(accNo).resolve(DAY.toString()).toFile();
    }

    @Test
    public void writesEachReceiptPdfAndLeavesNoZip() throws Exception {
        // The bytes returned are kept so the files extracted later can be compared byte for byte.
        byte[] first = fixture.receipt("6222000000000011", DAY, "A001.pdf", "first receipt");
        byte[] second = fixture.receipt("6222000000000011", DAY, "A002.pdf", "second receipt");

        List<DownloadListDetail> details = new BankReceiptFetchListImpl()
                .doBiz(task(1L, "6222000000000011", TaskStatus.PROCESSING)).getDetails();

        assertEquals(2, details.size());
        // The details come back ordered by file name, with A001 before A002.
        assertEquals("A001.pdf", details.get(0).getFileName());
        assertEquals("A002.pdf", details.get(1).getFileName());
        assertNotNull(details.get(0).getReceiptJson());
        File folder = bakFolder("6222000000000011");
        // Equal bytes show that the PDF taken out of the downloaded zip is exactly what the bank
        // held.
        assertArrayEquals(first, Files.readAllBytes(new File(folder, "A001.pdf").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(folder, "A002.pdf").toPath()));
        // File.list gives no set order, so the names are sorted first. The exact array then shows
        // that no zip or other file was left behind.
        String[] left = folder.list();
        Arrays.sort(left);
        assertArrayEquals(new String[] {"A001.pdf", "A002.pdf"}, left);
    }

    @Test
    public void rerunReusesTheUploadedDetailWithoutDownloading() throws Exception {
        fixture.receipt("6222000000000012", DAY, "B001.pdf", "uploaded receipt");
        // The first run downloads the receipt and yields a fresh detail for it.
        DownloadListDetail uploaded = new BankReceiptFetchListImpl()
                .doBiz(task(2L, "6222000000000012", TaskStatus.PROCESSING)).getDetails().get(0);
        // The detail is tied to task 2 and marked as uploaded, then saved, as a finished earlier
        // run would leave it.
        uploaded.setRefId(2L);
        uploaded.setUploadFlag(UploadStatusEnum.UPLOAD_SUCCESS.getId());
        detailService.save(uploaded);
        File pdf = new File(bakFolder("6222000000000012"), "B001.pdf");
        // With the PDF deleted, a rerun that downloaded again would make the file reappear.
        assertTrue(pdf.delete());

        List<DownloadListDetail> details = new BankReceiptFetchListImpl()
                .doBiz(task(2L, "6222000000000012", TaskStatus.PROCESSING)).getDetails();

        assertEquals(1, details.size());
        // assertSame requires the very object that was saved, not a rebuilt detail with the same
        // fields.
        assertSame(uploaded, details.get(0));
        assertFalse(pdf.exists());
    }

    @Test
    public void refusesNamesLeavingTheBackupFolderAndTasksNotProcessing() throws Exception {
        BankReceiptFetchListImpl fetchList = new BankReceiptFetchListImpl();
        try {
            // "../escape.zip" would resolve beside bakDir rather than inside it. The URL points at
            // a file the bank does not have.
            fetchList.extractPdfFromZip(fixture.bank.getBaseUrl() + "/files/none.zip", fixture.bakDir.toString(), "../escape.zip");
            fail("a name leaving the backup folder must be refused");
        } catch (IllegalArgumentException expected) {
            // Nothing may have been written outside the backup folder before the name was refused.
            assertFalse(fixture.bakDir.resolveSibling("escape.zip").toFile().exists());
        }
        // A PROCESSING task is accepted and a SUCCESS task is not.
        assertTrue(fetchList.match(task(3L, "6222000000000013", TaskStatus.PROCESSING)));
        assertFalse(fetchList.match(task(3L, "6222000000000013", TaskStatus.SUCCESS)));
    }
}
