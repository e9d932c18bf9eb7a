package com.welnolix.video.redact;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out segment ids, unique within the process.
 */
public abstract class SegmentIdGenerator {
    private static final AtomicInteger nextId = new AtomicInteger();

    public static int generateId() {
        // The first id is 1, so 0 never names a segment. Numbering restarts with the process.
        return nextId.incrementAndGet();
    }
}
