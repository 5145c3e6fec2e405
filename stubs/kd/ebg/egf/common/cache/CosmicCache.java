/*
 * Stand-in for the host service's shared cache: an in-memory map whose entries expire.
 */
package kd.ebg.egf.common.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

public class CosmicCache {
    private static final ConcurrentMap<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private static class Entry {
        final String value;
        final long expiresAt;

        Entry(String value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }

        boolean expired() {
            return System.currentTimeMillis() >= expiresAt;
        }
    }

    public static String get(String key) {
        Entry entry = ENTRIES.get(key);
        return entry == null || entry.expired() ? null : entry.value;
    }

    public static void putIfAbsentWithExpire(String key, String value, long ttl, TimeUnit unit) {
        Entry entry = new Entry(value, System.currentTimeMillis() + unit.toMillis(ttl));
        ENTRIES.compute(key, (k, old) -> old == null || old.expired() ? entry : old);
    }
}
