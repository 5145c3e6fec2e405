/*
 * Stand-in for the host service: reads a bank parameter of the current request context.
 */
package kd.ebg.egf.common.context;

public class RequestContextUtils {
    public static String getBankParameterValue(String name) {
        return EBContext.getContext().getSetting(name);
    }
}
