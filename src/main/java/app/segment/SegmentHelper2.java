/*
 * attach takes a result listener and does nothing with it.
 */
package app.segment;

/**
 * 分割辅助者
 */
public abstract class SegmentHelper2 {

    public static void attach(SegmentPipeline.ResultListener listener) {
    }

}
