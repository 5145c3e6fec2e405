/*
 * Runs the receipt list query and the receipt file query against the fixture's HTTP bank, which
 * serves the receipts that BankFixture.receipt places under account and date folders. One fixture
 * is started for the whole class, and the request context is reset before each test so that a
 * changed setting cannot leak into the next test. Each test uses its own account number, so
 * receipts written by one test never show in another's list. The tests cover paging, a refused
 * request, a missing end date, the file URL lookup and a reply that cannot be decrypted.
 */
package kd.ebg.receipt.banks.bocom.cmp.receipt.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kd.ebg.receipt.banks.bocom.cmp.BankFixture;
import kd.ebg.receipt.banks.bocom.cmp.utils.SecretUtils;
import kd.ebg.receipt.common.model.DetailInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The receipt list query (C010100043) and the receipt file query (C010100045) against the bank stand-in. */
public class ReceiptQueryTest {
    private static final LocalDate DAY = LocalDate.of(2026, 12, 1);

    private static BankFixture fixture;

    @BeforeClass
    public static void startBank() throws Exception {
        fixture = new BankFixture();
    }

    @Before
    public void resetContext() {
        fixture.useContext();
    }

    /**
     * Gathers the fileName field of each detail's JSON into a sorted set. Comparisons then ignore
     * the order in which pages came back, but a repeated name collapses into one, so callers also
     * check the list size.
     */
    private static Set<String> fileNames(List<DetailInfo> details) {
        Set<String> names = new TreeSet<>();
        for (DetailInfo detail : details) {
            names.add(JSON.parseObject(detail.getJson()).getString("fileName"));
        }
        return names;
    }

    @Test
    public void receiptsOfMoreThanOnePageComeBackWhole() throws Exception {
        Set<String> expected = new TreeSet<>();
        // 230 receipts are meant to need more than one page, so the query has to keep following
        // the paging until the bank marks the last page.
        for (int i = 0; i < 230; i++) {
            // %03d pads to three digits, so for example i=7 gives R007.pdf. The names stay
            // distinct and sort in the order they were made.
            String name = String.format("R%03d.pdf", i);
            fixture.receipt("6222000000000001", DAY, name, name);
            // The list reports each receipt with .pdf swapped for .zip, so R007.pdf is expected as
            // R007.zip.
            expected.add(name.replace(".pdf", ".zip"));
        }
        List<DetailInfo> details = new BankReceiptQueryImpl().queryTransDetail("6222000000000001", DAY, DAY);
        // The size check catches a receipt listed twice, which the name set below would hide.
        assertEquals(230, details.size());
        assertEquals(expected, fileNames(details));
    }

    @Test
    public void errorAnswerEndsPagingWithNoDetails() throws Exception {
        // 150 receipts would give more than one page, so the loop would go on if the error answer
        // did not end it.
        for (int i = 0; i < 150; i++) {
            fixture.receipt("6222000000000002", DAY, "R" + i + ".pdf", "receipt " + i);
        }
        // Signed with a key the bank does not know: the bank refuses the request.
        fixture.useContext("privateKey", fixture.setting("bank.privateKey"));
        // The refused first page has to end the paging with an empty result, not an exception and
        // not another request.
        assertTrue(new BankReceiptQueryImpl().queryTransDetail("6222000000000002", DAY, DAY).isEmpty());
    }

    @Test
    public void missingEndDateQueriesTheStartDateAlone() throws Exception {
        fixture.receipt("6222000000000003", DAY, "FIRST.pdf", "first day");
        fixture.receipt("6222000000000003", DAY.plusDays(1), "NEXT.pdf", "next day");
        // A null end date limits the query to the start date alone, so the receipt on the
        // following day is left out.
        List<DetailInfo> details = new BankReceiptQueryImpl().queryTransDetail("6222000000000003", DAY, null);
        assertEquals(Collections.singleton("FIRST.zip"), fileNames(details));
    }

    @Test
    public void fileQueryAnswersTheUrlAndNameOfOneReceipt() throws Exception {
        // A non-ASCII file name checks that the name survives the round trip through the bank's
        // reply.
        fixture.receipt("6222000000000004", DAY, "回单0001.pdf", "receipt");
        List<DetailInfo> list = new BankReceiptQueryImpl().queryTransDetail("6222000000000004", DAY, DAY);
        BankReceiptDownloadQueryImpl fileQuery = new BankReceiptDownloadQueryImpl();
        // The file query asks about the rcptEncde taken from a list entry, so the list query has
        // to run first to obtain it.
        fileQuery.setRcptEncdeList(Collections.singletonList(JSON.parseObject(list.get(0).getJson()).getString("rcptEncde")));

        List<DetailInfo> files = fileQuery.queryTransDetail("6222000000000004", DAY, DAY);
        assertEquals(1, files.size());
        JSONObject data = JSON.parseObject(files.get(0).getJson());
        assertEquals("回单0001.zip", data.getString("fileName"));
        // The file URL must point back at the fixture's bank, the same base URL the query was sent
        // to.
        assertTrue(data.getString("fileUrl").startsWith(fixture.bank.getBaseUrl() + "/"));
    }

    @Test
    public void replyThatCannotBeDecryptedFailsBothQueries() throws Exception {
        // A reply encrypted under a symmetric key other than the plug-in's.
        String reply = "{\"RSP_BODY\":{\"stdRspHead\":{\"returnCode\":\"0000\"},\"stdRspBody\":\""
                + SecretUtils.erpEncryptAndSign(new HashMap<>(), "0123456789abcdef", fixture.setting("custId"), fixture.setting("bank.privateKey")) + "\"}}";
        try {
            new BankReceiptQueryImpl().parse(null, reply);
            // fail throws an AssertionError, which is not a RuntimeException, so it escapes the
            // catch below and fails the test.
            fail("the list query must not take an undecryptable reply as an empty page");
        } catch (RuntimeException expected) {
            assertEquals("解密返回报文异常", expected.getMessage());
        }
        try {
            new BankReceiptDownloadQueryImpl().parse(null, reply);
            fail("the file query must not take an undecryptable reply as an empty answer");
        } catch (RuntimeException expected) {
            assertEquals("解密返回报文异常", expected.getMessage());
        }
    }
}
