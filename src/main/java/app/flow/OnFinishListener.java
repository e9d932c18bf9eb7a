/*
 * Callback fired when a guide step ends the guide flow.
 */
package app.flow;

public interface OnFinishListener {
    void onFinish();
}
