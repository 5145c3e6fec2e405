/*
 * Stand-in for the host service's request context: the settings of the current request (the bank
 * parameters, the bank's base URL "bankUrl" and the receipt backup folder "bakDir"), per thread.
 */
package kd.ebg.egf.common.context;

import java.util.Properties;

public class EBContext {
    private static final ThreadLocal<EBContext> CURRENT = new ThreadLocal<>();

    private final Properties settings;

    public EBContext(Properties settings) {
        this.settings = settings;
    }

    public static EBContext getContext() {
        return CURRENT.get();
    }

    public static void setContext(EBContext context) {
        CURRENT.set(context);
    }

    public String getSetting(String name) {
        return settings.getProperty(name);
    }

    /** The host's unit-test mode is never on here. */
    public boolean isUnitTest() {
        return false;
    }
}
