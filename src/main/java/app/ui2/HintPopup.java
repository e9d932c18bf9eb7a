/*
 * Shows a bubble hint by inflating item_hint_popup once, adding it to a parent on show and
 * removing it on dismiss. The one-argument Activity constructor uses the window's decor view as
 * the parent. The point given to setOffset is where the bubble's bottom centre goes. Set it, along
 * with any text, before show; setOffset also moves a bubble that is already attached. The shown
 * flag stops repeated show or dismiss calls from adding or removing the view twice.
 */
package app.ui2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.welnolix.perfectme.R;

/**
 * 弹出气泡式的提示框实现
 * <p>
 * 用于展示布局为 {@link com.welnolix.perfectme.R.layout#item_hint_popup} 的提示框
 */
public class HintPopup {

    private float offsetX;
    private float offsetY;
    /**
     * True between attachAt and detach; show and dismiss check it.
     */
    private boolean shown;
    private final int layoutRes = R.layout.item_hint_popup;
    private ViewGroup parent;
    private View contentView;
    private TextView textView;

    public HintPopup(Activity activity) {
        this((ViewGroup) activity.getWindow().getDecorView());
    }

    public HintPopup(ViewGroup parent) {
        this.parent = parent;
        // Inflated with attachToRoot false, so the view gets layout params from the parent but is
        // not added until show.
        contentView = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        textView = contentView.findViewById(R.id.tvContent);
    }

    /**
     * 将提示框添加到父布局
     */
    private void attachAt(float x, float y) {
        if (parent != null) {
            // Any earlier parent is dropped first, because addView fails on a view that already
            // has a parent.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            parent.addView(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            updatePosition(x, y);
            shown = true;
        }
    }

    private void detach() {
        ViewParent p = contentView.getParent();
        // The view is removed only while it, its parent and the parent's visibility all allow it,
        // but shown is cleared in every case.
        if (p instanceof ViewGroup && contentView.isAttachedToWindow()
                && parent.isAttachedToWindow() && parent.getVisibility() == View.VISIBLE) {
            ((ViewGroup) p).removeView(contentView);
        }
        shown = false;
    }

    /**
     * 根据偏移量刷新位置
     */
    private void updatePosition(float x, float y) {
        // Centres the bubble horizontally on the anchor and puts its bottom edge there. For x=200,
        // y=300 and a 100x40 view, the top-left corner ends up at (150, 260). The size used is the
        // one from the last layout.
        contentView.setX(x - contentView.getWidth() * 0.5f);
        contentView.setY(y - contentView.getHeight());
    }

    public void dismiss() {
        if (shown) {
            detach();
        }
    }

    /**
     * 获取布局
     */
    public View getView() {
        return contentView;
    }

    /**
     * 在 {@link #setOffset(float, float)} 设置的位置展示弹出框
     */
    public void show() {
        if (!shown) {
            attachAt(offsetX, offsetY);
        }
    }

    /**
     * 设置弹出框偏移坐标
     */
    public HintPopup setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        updatePosition(offsetX, offsetY);
        return this;
    }

    /**
     * 设置提示文字
     */
    public HintPopup setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }

}
