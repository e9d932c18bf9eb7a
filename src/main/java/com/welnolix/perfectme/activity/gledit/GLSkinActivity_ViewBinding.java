/*
 * Binds the skin editor's views to GLSkinActivity fields by id, casting each one to its expected
 * class, and attaches a touch handler to the HSV palette container. It also fills viewList with
 * the eight paint and eraser icons, which are the same instances held by the single-icon fields.
 * unbind reverses this: it clears every field, removes the touch listener and then releases the
 * base binding. Because it needs the target to still be set, it can run only once per binding.
 */
package com.welnolix.perfectme.activity.gledit;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.CircleView;
import com.welnolix.perfectme.view.colorcapture.ColorCaptureRingView;
import com.welnolix.perfectme.view.gltouch.GLSkinTouchView;
import com.welnolix.perfectme.view.panel.color.HSVLayer;
import com.welnolix.perfectme.view.panel.color.HSVSeekBar;
import com.welnolix.perfectme.view.texture.SkinTextureView;

public class GLSkinActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    /**
     * Activity whose fields are filled in; null after unbind.
     */
    private GLSkinActivity target;

    /**
     * Kept apart from target.rlHsv so unbind can still remove the touch listener after that
     * activity field has been cleared.
     */
    private View viewRlHsv;

    /**
     * The lint suppression covers the raw OnTouchListener below, which does not call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public GLSkinActivity_ViewBinding(GLSkinActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the given class; the quoted
        // text only names the field in that error.
        target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
        target.mRvColor = Utils.findRequiredViewAsType(source, R.id.rv_color, "field 'mRvColor'", RecyclerView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", BidirectionalSeekBar.class);
        target.eraserSeekBar = Utils.findRequiredViewAsType(source, R.id.eraser_seekBar, "field 'eraserSeekBar'", BidirectionalSeekBar.class);
        target.mIvOrigin = Utils.findRequiredViewAsType(source, R.id.iv_origin, "field 'mIvOrigin'", ImageView.class);
        target.mIvEraser = Utils.findRequiredViewAsType(source, R.id.iv_eraser, "field 'mIvEraser'", ImageView.class);
        target.mRlAlpha = Utils.findRequiredViewAsType(source, R.id.rl_alpha, "field 'mRlAlpha'", RelativeLayout.class);
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", SkinTextureView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLSkinTouchView.class);
        target.mIvSkinPaint = Utils.findRequiredViewAsType(source, R.id.iv_skin_paint, "field 'mIvSkinPaint'", ImageView.class);
        target.mIvSkinEraser = Utils.findRequiredViewAsType(source, R.id.iv_skin_eraser, "field 'mIvSkinEraser'", ImageView.class);
        target.mIvGlitterPaint = Utils.findRequiredViewAsType(source, R.id.iv_glitter_paint, "field 'mIvGlitterPaint'", ImageView.class);
        target.mIvGlitterEraser = Utils.findRequiredViewAsType(source, R.id.iv_glitter_eraser, "field 'mIvGlitterEraser'", ImageView.class);
        target.mIvMakeupPaint = Utils.findRequiredViewAsType(source, R.id.iv_makeup_paint, "field 'mIvMakeupPaint'", ImageView.class);
        target.mIvMakeupEraser = Utils.findRequiredViewAsType(source, R.id.iv_makeup_eraser, "field 'mIvMakeupEraser'", ImageView.class);
        target.ivGlitterPaint2 = Utils.findRequiredViewAsType(source, R.id.iv_glitter_paint2, "field 'ivGlitterPaint2'", ImageView.class);
        target.ivGlitterEraser2 = Utils.findRequiredViewAsType(source, R.id.iv_glitter_eraser2, "field 'ivGlitterEraser2'", ImageView.class);
        target.ivSelect = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'ivSelect'", ImageView.class);
        // ivColor and ivColorSkin are CircleView, not ImageView. The class passed here must match
        // the layout or the cast fails.
        target.ivColor = Utils.findRequiredViewAsType(source, R.id.iv_color, "field 'ivColor'", CircleView.class);
        target.rlColor = Utils.findRequiredViewAsType(source, R.id.rl_color, "field 'rlColor'", RelativeLayout.class);
        target.ivCapture = Utils.findRequiredViewAsType(source, R.id.iv_capture, "field 'ivCapture'", ImageView.class);
        target.ivHsv = Utils.findRequiredViewAsType(source, R.id.iv_hsv, "field 'ivHsv'", ImageView.class);
        target.paDone = Utils.findRequiredViewAsType(source, R.id.pa_done, "field 'paDone'", ImageView.class);
        target.rlColorCapture = Utils.findRequiredViewAsType(source, R.id.rl_color_capture, "field 'rlColorCapture'", RelativeLayout.class);
        target.colorCaptureRingView = Utils.findRequiredViewAsType(source, R.id.color_capture_ring_view, "field 'colorCaptureRingView'", ColorCaptureRingView.class);
        target.ivSelectSkin = Utils.findRequiredViewAsType(source, R.id.iv_select_skin, "field 'ivSelectSkin'", ImageView.class);
        target.ivColorSkin = Utils.findRequiredViewAsType(source, R.id.iv_color_skin, "field 'ivColorSkin'", CircleView.class);
        target.rlColorSkin = Utils.findRequiredViewAsType(source, R.id.rl_color_skin, "field 'rlColorSkin'", RelativeLayout.class);
        target.hsvLayer = Utils.findRequiredViewAsType(source, R.id.hsv_layer, "field 'hsvLayer'", HSVLayer.class);
        target.hsvSeekBar = Utils.findRequiredViewAsType(source, R.id.hsv_seekbar, "field 'hsvSeekBar'", HSVSeekBar.class);
        View view;
        // The view is first found as a plain View, so the same object both fills rlHsv as a
        // ConstraintLayout and receives the listener.
        view = Utils.findRequiredView(source, R.id.rl_hsv, "field 'rlHsv' and method 'onTouchPalette'");
        target.rlHsv = Utils.castView(view, R.id.rl_hsv, "field 'rlHsv'", ConstraintLayout.class);
        viewRlHsv = view;
        // onTouchPalette's result is returned as it is: true consumes the touch and false lets it
        // pass on.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouchPalette(v);
            }
        });
        target.editView = Utils.findRequiredViewAsType(source, R.id.edit_view, "field 'editView'", RelativeLayout.class);
        // listFilteringNull skips nulls, but these lookups are required and throw rather than
        // return null, so the list always has eight entries. They are in the order skin, makeup,
        // glitter, glitter 2, with paint before eraser in each pair.
        target.viewList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.iv_skin_paint, "field 'viewList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_skin_eraser, "field 'viewList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_makeup_paint, "field 'viewList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_makeup_eraser, "field 'viewList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_glitter_paint, "field 'viewList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_glitter_eraser, "field 'viewList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_glitter_paint2, "field 'viewList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_glitter_eraser2, "field 'viewList'", ImageView.class));
    }

    @Override
    public void unbind() {
        // The target is copied to a local first so its fields can still be cleared after
        // this.target is nulled.
        GLSkinActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Every field set in the constructor, including viewList, is nulled, so activity code that
        // uses them after unbind gets null.
        target.rlRoot = null;
        target.mRvColor = null;
        target.seekBar = null;
        target.eraserSeekBar = null;
        target.mIvOrigin = null;
        target.mIvEraser = null;
        target.mRlAlpha = null;
        target.textureView = null;
        target.touchView = null;
        target.mIvSkinPaint = null;
        target.mIvSkinEraser = null;
        target.mIvGlitterPaint = null;
        target.mIvGlitterEraser = null;
        target.mIvMakeupPaint = null;
        target.mIvMakeupEraser = null;
        target.ivGlitterPaint2 = null;
        target.ivGlitterEraser2 = null;
        target.ivSelect = null;
        target.ivColor = null;
        target.rlColor = null;
        target.ivCapture = null;
        target.ivHsv = null;
        target.paDone = null;
        target.rlColorCapture = null;
        target.colorCaptureRingView = null;
        target.ivSelectSkin = null;
        target.ivColorSkin = null;
        target.rlColorSkin = null;
        target.hsvLayer = null;
        target.hsvSeekBar = null;
        target.rlHsv = null;
        target.editView = null;
        target.viewList = null;

        // The listener is removed through the saved view because target.rlHsv was just cleared.
        viewRlHsv.setOnTouchListener(null);
        viewRlHsv = null;


        // The base binding is released last, after this subclass's own references.
        super.unbind();
    }
}
