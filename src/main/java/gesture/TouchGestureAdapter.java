/*
 * Gives empty bodies for all six abstract callbacks of TouchGestureHandler, so a subclass
 * overrides only the gestures it uses.
 */
package gesture;

/**
 * TouchGestureHandler适配器
 */
public abstract class TouchGestureAdapter extends TouchGestureHandler {

    @Override
    protected void onDown(float x, float y) {
        // do nothing
    }

    @Override
    protected void onUp(float x, float y, boolean isTap) {
        // do nothing
    }

    @Override
    protected void onDrag(float x, float y, float dx, float dy) {
        // do nothing
    }

    @Override
    protected void onTwoFingerStart() {
        // do nothing
    }

    @Override
    protected void onSecondFingerLifted(float cx1, float cy1, float cx2, float cy2) {
        // do nothing
    }

    @Override
    protected void onTwoFingerTransform(float dx, float dy, float cx, float cy, float scale, float angle) {
        // do nothing
    }
}
