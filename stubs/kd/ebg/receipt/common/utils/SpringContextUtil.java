/*
 * Stand-in for the host service's registry of services.
 */
package kd.ebg.receipt.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpringContextUtil {
    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();

    public static <T> void registerBean(Class<T> type, T bean) {
        BEANS.put(type, bean);
    }

    public static <T> T getBean(Class<T> type) {
        return type.cast(BEANS.get(type));
    }
}
