/*
 * Holds a static count that reset sets back to zero.
 */
package app.redact;

public abstract class SegmentCounter {

    private static int count;

    public static void reset() {
        count = 0;
    }

}
