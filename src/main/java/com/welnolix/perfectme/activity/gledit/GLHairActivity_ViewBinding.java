/*
 * Wires a hair-editing screen's views into the activity's fields and its touch and click handlers,
 * then undoes that wiring on unbind. The constructor builds the base binding first, then looks up
 * each required view in the given root, assigns the typed fields and attaches listeners. The views
 * that get listeners are also kept in private fields so unbind can detach them later. unbind
 * clears everything and tears down the base binding last. A second unbind throws, so the owner
 * must call it once, after which the activity holds no view references set by this class.
 */
package com.welnolix.perfectme.activity.gledit;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.colorcapture.ColorCaptureRingView;
import com.welnolix.perfectme.view.gltouch.GLBaseEraseTouchView;
import com.welnolix.perfectme.view.texture.HairTextureView;
import com.applovin.sdk.R;

public class GLHairActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    /**
     * Non-null from construction until the first unbind, which uses it as the already-cleared
     * marker.
     */
    private GLHairActivity target;
    /**
     * These hold the views that received listeners so unbind can remove the listeners; the
     * activity itself keeps only subMenu among them.
     */
    private View subBackView;
    private View eraserView;
    private View subMenuView;
    private View paintView;
    private View brightnessView;

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public GLHairActivity_ViewBinding(final GLHairActivity activity, View view) {
        super(activity, view);
        this.target = activity;
        // findRequiredViewAsType throws IllegalStateException naming the quoted field if the id is
        // missing or the view has another type, so a layout lacking any of these views fails at
        // bind time instead of later with a null.
        activity.textureView = Utils.findRequiredViewAsType(view, R.id.texture_view, "field 'textureView'", HairTextureView.class);
        activity.touchView = Utils.findRequiredViewAsType(view, R.id.gedit_touch_view, "field 'touchView'", GLBaseEraseTouchView.class);
        activity.mRvHair = Utils.findRequiredViewAsType(view, R.id.rv_menu, "field 'mRvHair'", RecyclerView.class);
        activity.mIvSeekBarIcon = Utils.findRequiredViewAsType(view, R.id.iv_seekbar_icon, "field 'mIvSeekBarIcon'", ImageView.class);
        activity.seekBar = Utils.findRequiredViewAsType(view, R.id.seek_bar, "field 'seekBar'", BidirectionalSeekBar.class);
        activity.weightBar = Utils.findRequiredViewAsType(view, R.id.weight_bar, "field 'weightBar'", BidirectionalSeekBar.class);
        activity.colorCaptureRingView = Utils.findRequiredViewAsType(view, R.id.magnifier_view, "field 'colorCaptureRingView'", ColorCaptureRingView.class);
        activity.editView = Utils.findRequiredViewAsType(view, R.id.edit_face_view, "field 'editView'", RelativeLayout.class);
        activity.rlRoot = Utils.findRequiredViewAsType(view, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
        activity.sbBrightness = Utils.findRequiredViewAsType(view, R.id.sb_brightness, "field 'sbBrightness'", BidirectionalSeekBar.class);
        activity.subWeight = Utils.findRequiredViewAsType(view, R.id.sb_sub_weight, "field 'subWeight'", BidirectionalSeekBar.class);
        activity.paletteP = Utils.findRequiredViewAsType(view, R.id.palette_p, "field 'paletteP'", ViewGroup.class);
        // One lookup serves both the subMenu field and its touch listener, which is why the
        // description names both.
        View subMenu = Utils.findRequiredView(view, R.id.layout_sub_menu, "field 'subMenu' and method 'onSubMenuTouch'");
        activity.subMenu = subMenu;
        this.subMenuView = subMenu;
        subMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // The result of onSubMenuTouch is returned to Android; true consumes the event so
                // views behind the sub menu do not receive it.
                return activity.onSubMenuTouch();
            }
        });
        View subBack = Utils.findRequiredView(view, R.id.btn_sub_back, "method 'onClickSubBack'");
        this.subBackView = subBack;
        // DebouncingOnClickListener drops further clicks that arrive before the previous one has
        // been handled, so a fast double tap calls onClickSubBack once.
        subBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClickSubBack();
            }
        });
        View paint = Utils.findRequiredView(view, R.id.ll_paint, "method 'clickPaint'");
        this.paintView = paint;
        paint.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.clickPaint();
            }
        });
        View eraser = Utils.findRequiredView(view, R.id.ll_eraser, "method 'clickEraser'");
        this.eraserView = eraser;
        eraser.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.clickEraser();
            }
        });
        View brightness = Utils.findRequiredView(view, R.id.ll_brightness, "method 'clickBrightness'");
        this.brightnessView = brightness;
        brightness.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.clickBrightness();
            }
        });
        // These are the same three row views that got click listeners above; the order brightness,
        // eraser, paint fixes the indices 0, 1, 2 the activity sees in menuList, and since
        // findRequiredView never returns null the filter keeps all three.
        activity.menuList = Utils.listFilteringNull(Utils.findRequiredView(view, R.id.ll_brightness, "field 'menuList'"), Utils.findRequiredView(view, R.id.ll_eraser, "field 'menuList'"), Utils.findRequiredView(view, R.id.ll_paint, "field 'menuList'"));
        // Titles follow the same brightness, eraser, paint order, so index i in menuTitle belongs
        // to the row at index i in menuList.
        activity.menuTitle = Utils.listFilteringNull(Utils.findRequiredView(view, R.id.tv_brightness, "field 'menuTitle'"), Utils.findRequiredView(view, R.id.tv_eraser, "field 'menuTitle'"), Utils.findRequiredView(view, R.id.tv_paint, "field 'menuTitle'"));
    }

    @Override
    public void unbind() {
        GLHairActivity activity = this.target;
        // A null target means unbind already ran, so control falls through to the exception below.
        if (activity != null) {
            this.target = null;
            activity.textureView = null;
            activity.touchView = null;
            activity.mRvHair = null;
            activity.mIvSeekBarIcon = null;
            activity.seekBar = null;
            activity.weightBar = null;
            activity.colorCaptureRingView = null;
            activity.editView = null;
            activity.rlRoot = null;
            activity.sbBrightness = null;
            activity.subWeight = null;
            activity.paletteP = null;
            activity.subMenu = null;
            activity.menuList = null;
            activity.menuTitle = null;
            // Each listener is removed before its view reference is dropped, because the anonymous
            // listeners capture the activity and would keep it reachable from the views.
            this.subMenuView.setOnTouchListener(null);
            this.subMenuView = null;
            this.subBackView.setOnClickListener(null);
            this.subBackView = null;
            this.paintView.setOnClickListener(null);
            this.paintView = null;
            this.eraserView.setOnClickListener(null);
            this.eraserView = null;
            this.brightnessView.setOnClickListener(null);
            this.brightnessView = null;
            // The base binding is cleared last, mirroring the constructor, which builds it first.
            super.unbind();
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
