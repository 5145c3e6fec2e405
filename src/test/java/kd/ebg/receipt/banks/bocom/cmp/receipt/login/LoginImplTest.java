/*
 * Tests the login against the fixture's bank. A refused login throws the bank's message and stores
 * no daily flag. A good login stores the flag "1" in CosmicCache, and a later login finds the flag
 * and sends no request. The bank counts the logins it receives, which is how the test tells
 * whether a request went out. parse is also checked on malformed and refused replies.
 */
package kd.ebg.receipt.banks.bocom.cmp.receipt.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.receipt.banks.bocom.cmp.BankFixture;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginImplTest {
    private static BankFixture fixture;

    @BeforeClass
    public static void startBank() throws Exception {
        fixture = new BankFixture();
    }

    @Test
    public void refusedLoginStoresNoFlagAndTheDailyLoginReachesTheBankOnce() {
        // The bank does not know this user ID, so it refuses the login.
        fixture.useContext("userId", "UNKNOWN");
        try {
            new LoginImpl().doLogin();
            fail("a refused login must throw");
        } catch (RuntimeException e) {
            assertEquals("客户号或用户号错误", e.getMessage());
        }
        assertNull(CosmicCache.get(LoginImpl.getDailyLoginKey()));
        // A count of 1 shows that the refused attempt did reach the bank, while the cache check
        // above shows that it set no flag.
        assertEquals(1, fixture.bank.getLoginCount());

        // Restoring the fixture settings lets the next login succeed.
        fixture.useContext();
        new LoginImpl().doLogin();
        assertEquals(2, fixture.bank.getLoginCount());
        assertEquals("1", CosmicCache.get(LoginImpl.getDailyLoginKey()));
        // The flag is now present, so this login must not call the bank, and the count stays at 2.
        new LoginImpl().doLogin();
        assertEquals(2, fixture.bank.getLoginCount());
    }

    @Test
    public void parseRefusesBadReplies() {
        // Each reply fails at a later check than the one before: no RSP_BODY, then no stdRspHead,
        // then a non-0000 return code, then a successful code with erplogincheck 0.
        String[] replies = {
                "{\"RSP_HEAD\":{}}",
                "{\"RSP_BODY\":{}}",
                "{\"RSP_BODY\":{\"stdRspHead\":{\"returnCode\":\"EBLG0001\",\"returnMsg\":\"refused\"}}}",
                "{\"RSP_BODY\":{\"stdRspHead\":{\"returnCode\":\"0000\"},\"stdRspBody\":{\"erplogincheck\":\"0\"}}}"};
        // For a refused return code the message is the bank's returnMsg itself. The other three
        // messages are fixed texts.
        String[] messages = {
                "登录失败：返回报文格式错误，缺少RSP_BODY",
                "登录失败：返回报文格式错误，缺少stdRspHead",
                "refused",
                "login ver fail，erplogincheck=0"};
        for (int i = 0; i < replies.length; i++) {
            try {
                new LoginImpl().parse(replies[i]);
                fail("refused: " + replies[i]);
            } catch (RuntimeException e) {
                assertEquals(messages[i], e.getMessage());
            }
        }
        // A successful reply makes parse return the erplogincheck value, here "1".
        assertEquals("1", new LoginImpl().parse("{\"RSP_BODY\":{\"stdRspHead\":{\"returnCode\":\"0000\"},\"stdRspBody\":{\"erplogincheck\":\"1\"}}}"));
    }
}
