/*
 * Inflates a discover guide into a container, sizes and places its content box over an anchor
 * view, and removes it again on dismiss. show must come first, because it sets the binding,
 * container and anchor that every other method reads. The optional callback gets onShown at the
 * end of show and onDismissed just before the layout is removed.
 */
package app.camera.guide;

import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.databinding.ViewCameraGuideDiscoverBinding;

/**
 * 展示 发现 的引导
 */
public class DiscoverGuideController {
    private ViewCameraGuideDiscoverBinding binding;
    private DiscoverGuideCallback callback;

    public DiscoverGuideController(@Nullable DiscoverGuideCallback callback) {
        this.callback = callback;
    }

    private ViewGroup container;
    private View anchorView;

    private void removeGuide() {
        container.removeView(binding.getRoot());
    }

    public void dismiss() {
        // The callback comes from a @Nullable parameter, so it is checked before the call.
        if (callback != null) {
            callback.onDismissed();
        }
        removeGuide();
    }

    private void notifyShown() {
        if (callback != null) {
            callback.onShown();
        }
    }

    /**
     * Returns a centered box as fractions of the anchor's size, with a side of 80% of the anchor
     * width in pixels. For a 100x200 anchor, h is 80, x is 10 and y is 60, which gives left 0.1,
     * top 0.3, right 0.9 and bottom 0.7. A zero width or height gives NaN or infinity from the
     * float division.
     */
    public RectF computeHighlightRect() {
        int width = anchorView.getWidth();
        int height = anchorView.getHeight();

        int h = (int) (width * 0.8f);
        int y = (height - h) / 2;
        int x = (width - h) / 2;
        RectF rectF = new RectF();
        rectF.set(x * 1.0f / width, y * 1.0f / height, 1.0f - x * 1.0f / width, 1.0f - y * 1.0f / height);
        return rectF;
    }

    public void showHighlight() {
        binding.thumbnails.setSelected(true);
        binding.caption.setVisibility(View.INVISIBLE);
        // After marking the thumbnails selected and hiding the caption, dismiss runs 500 ms later
        // on the root view's thread.
        binding.getRoot().postDelayed(this::dismiss, 500L);
    }

    /**
     * 和锚点一样大的引导
     * @param parent  容器
     * @param anchorView 锚点，放在锚点上
     */
    public void show(ViewGroup parent, View anchorView) {
        // attachToParent is true, so the layout is already inside parent when inflate returns.
        // removeGuide later takes it out through container.
        binding = ViewCameraGuideDiscoverBinding.inflate(LayoutInflater.from(parent.getContext()), parent, true);
        this.container = parent;
        this.anchorView = anchorView;

        // The content box takes the anchor's size and uses the anchor's left and top as margins,
        // so it lines up with the anchor only when both share the same origin. The anchor must
        // already be laid out, or every size is zero.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(anchorView.getWidth(), anchorView.getHeight());
        layoutParams.topMargin = anchorView.getTop();
        layoutParams.leftMargin = anchorView.getLeft();
        binding.content.setLayoutParams(layoutParams);
        notifyShown();
    }

    public interface DiscoverGuideCallback {
        void onShown();
        void onDismissed();
    }
}
