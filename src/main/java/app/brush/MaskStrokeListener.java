/*
 * Connects a stroke canvas to a MaskTool: each rendered bitmap replaces the tool's mask and
 * triggers a redraw, and each undoable finished stroke is recorded by the tool on the main thread.
 */
package app.brush;

import android.graphics.Bitmap;

import app.drawing2.Stroke;
import app.drawing2.StrokeCanvas;
import app.util6.ThreadUtil;

class MaskStrokeListener implements StrokeCanvas.StrokeListener {
    final MaskTool tool;

    MaskStrokeListener(MaskTool tool) {
        this.tool = tool;
    }

    @Override
    public void onBitmapUpdate(Bitmap bitmap) {
        tool.maskBitmap = bitmap;
        tool.invalidateView();
    }

    @Override
    public void onPathAdded(Stroke stroke, boolean undoable) {
        ThreadUtil.runOnMain(() -> {
            if (undoable) {
                tool.addPath(stroke);
            }
        });
    }
}
