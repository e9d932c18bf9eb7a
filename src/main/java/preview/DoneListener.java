/*
 * Declares a callback that reports completion with a single pause flag.
 */
package preview;

public interface DoneListener {
    void onDone(boolean pause);
}
