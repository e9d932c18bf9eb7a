/*
 * Forwards a stroke canvas's events to a BrushTool: each bitmap update goes straight to the tool's
 * callback, and each undoable finished stroke is handed to the tool on the main thread to be
 * recorded.
 */
package app.brush;

import android.graphics.Bitmap;

import app.drawing2.Stroke;
import app.drawing2.StrokeCanvas;
import app.util6.ThreadUtil;

class BrushStrokeListener implements StrokeCanvas.StrokeListener {
    final BrushTool tool;

    BrushStrokeListener(BrushTool tool) {
        this.tool = tool;
    }

    @Override
    public void onBitmapUpdate(Bitmap bitmap) {
        tool.callback.onBitmapUpdated(bitmap);
    }

    @Override
    public void onPathAdded(Stroke stroke, boolean undoable) {
        if (undoable) {
            ThreadUtil.runOnMain(() -> tool.addPathCommand(stroke));
        }
    }
}
