package kd.ebg.receipt.banks.bocom.cmp.receipt.login;

import static org.junit.Assert.assertTrue;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import kd.bos.dlock.DLock;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;

import org.junit.Test;

/** In a JVM of its own: the daily login flag must not be there yet. */
public class LoginImplWaitTest {
    @Test
    public void waitsWhileAnotherNodeLogsIn() throws Exception {
        // No bank URL: a login from this node would fail the test.
        EBContext.setContext(new EBContext(new Properties()));
        String key = LoginImpl.getDailyLoginKey();
        DLock otherNode = DLock.create(key, "other node");
        assertTrue(otherNode.tryLock());
        Thread otherLogin = new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            CosmicCache.putIfAbsentWithExpire(key, "1", 60, TimeUnit.SECONDS);
            otherNode.unlock();
        });
        long start = System.nanoTime();
        otherLogin.start();
        new LoginImpl().doLogin();
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) >= 1000);
        otherLogin.join();
    }
}
