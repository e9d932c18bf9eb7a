/*
 * Opens a full-screen preview when a list item asks for one. It captures the item view as a bitmap
 * through the controller's callback, pauses the adapter's video, shows a MediaPreviewView over the
 * activity's decor view and resumes the video when that preview is dismissed.
 */
package app.ui2;

import app.preview.MediaPreviewView;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.perfectme.adapter.SaveLayoutAdapter;

class FinishItemListener implements SaveLayoutAdapter.PreviewListener {
    final FinishPageController controller;

    FinishItemListener(FinishPageController controller) {
        this.controller = controller;
    }

    @Override
    public void onPreview(View view) {
        final Bitmap itemCache = controller.callback.captureBitmap(view);
        // When capture returns null nothing is shown and playback is left running.
        if (itemCache != null) {
            controller.adapter.pauseVideo();
            // The preview is stored on the controller so that onBackPressed can close it.
            controller.transitionDialog = MediaPreviewView.show(itemCache, view, controller.callback.getSource(), (ViewGroup) controller.activity.getWindow().getDecorView());
            controller.transitionDialog.setDismissCallback(() -> controller.adapter.resumeVideo());
        }
    }
}
