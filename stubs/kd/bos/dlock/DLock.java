/*
 * Stand-in for the host service's distributed lock: one JVM-wide lock per key. unlock frees the key
 * only when this lock holds it, so unlocking after a failed tryLock leaves the holder alone.
 */
package kd.bos.dlock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DLock {
    private static final ConcurrentMap<String, DLock> HOLDERS = new ConcurrentHashMap<>();

    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key, String desc) {
        return new DLock(key);
    }

    public boolean tryLock() {
        return HOLDERS.putIfAbsent(key, this) == null;
    }

    public void unlock() {
        HOLDERS.remove(key, this);
    }
}
