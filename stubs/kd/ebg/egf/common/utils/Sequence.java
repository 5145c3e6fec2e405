/*
 * Stand-in for the host service: a new 16-digit sequence on each call.
 */
package kd.ebg.egf.common.utils;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000);

    public static String gen16Sequence() {
        return String.format("%016d", NEXT.incrementAndGet());
    }
}
