package com.welnolix.perfectme.history;

/**
 * Hands out the ids that key an editing session's detection results and slots; reset at the
 * start of each session.
 */
public class IdGenerator {
    private static int nextId;

    public static synchronized void reset() {
        nextId = 0;
    }

    public static synchronized int nextId() {
        // The counter is read, then incremented, so the first id after reset is 0.
        return nextId++;
    }
}
