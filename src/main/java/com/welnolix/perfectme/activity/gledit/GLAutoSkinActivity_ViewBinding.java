/*
 * Binds the view fields of GLAutoSkinActivity to views found by id in a source view, and later
 * releases them. The constructor calls the parent binding first, so the fields it declares are set
 * before this class fills in its own. unbind clears this class's fields and then hands off to the
 * parent's unbind. The target reference doubles as a guard, so unbinding is allowed only once.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.colorcapture.ColorCaptureRingView;
import com.welnolix.perfectme.view.gltouch.GLBaseColorPickTouchView;
import com.welnolix.perfectme.view.panel.color.HSVLayer;
import com.welnolix.perfectme.view.panel.color.HSVSeekBar;
import com.welnolix.perfectme.view.texture.AutoSkinTextureView;
import com.applovin.sdk.R;

public class GLAutoSkinActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    /**
     * Holds the bound activity until unbind runs; null means the bindings were already cleared.
     */
    private GLAutoSkinActivity target;

    @UiThread
    public GLAutoSkinActivity_ViewBinding(GLAutoSkinActivity target, View source) {
        // The parent binding runs first and fills in the fields it declares on the same target.
        super(target, source);

        this.target = target;

        // Each lookup searches source for the id and casts the view to the given class; the quoted
        // text names the field in the exception thrown when the view is absent.
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", AutoSkinTextureView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLBaseColorPickTouchView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", BidirectionalSeekBar.class);
        target.iconLuency = Utils.findRequiredViewAsType(source, R.id.icon_luency, "field 'iconLuency'", ImageView.class);
        target.colorCaptureRingView = Utils.findRequiredViewAsType(source, R.id.color_capture_ring_view, "field 'colorCaptureRingView'", ColorCaptureRingView.class);
        target.editView = Utils.findRequiredViewAsType(source, R.id.edit_view, "field 'editView'", RelativeLayout.class);
        target.ivColorPalette = Utils.findRequiredViewAsType(source, R.id.iv_color_palette, "field 'ivColorPalette'", ImageView.class);
        target.hsvSeekBar = Utils.findRequiredViewAsType(source, R.id.hsv_seek_bar, "field 'hsvSeekBar'", HSVSeekBar.class);
        target.hsvLayer = Utils.findRequiredViewAsType(source, R.id.hsv_layer, "field 'hsvLayer'", HSVLayer.class);
        target.rlHsv = Utils.findRequiredViewAsType(source, R.id.rl_hsv, "field 'rlHsv'", ConstraintLayout.class);
        // Found without a type argument, so any View with this id is accepted.
        target.iconCancel = Utils.findRequiredView(source, R.id.icon_cancel, "field 'iconCancel'");
        target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
        // This id comes from a different package's R class, but the search still runs inside the
        // same source view.
        target.recyclerView = Utils.findRequiredViewAsType(source, com.weltetec.moledetect.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.noneSelect = Utils.findRequiredViewAsType(source, R.id.none_select, "field 'noneSelect'", ImageView.class);
        target.paletteSelect = Utils.findRequiredViewAsType(source, R.id.palette_select, "field 'paletteSelect'", ImageView.class);
        target.skinBtnNone = Utils.findRequiredViewAsType(source, R.id.skin_btn_none, "field 'skinBtnNone'", ImageView.class);
        target.skinBtnColor = Utils.findRequiredViewAsType(source, R.id.skin_btn_color, "field 'skinBtnColor'", ImageView.class);
        target.iconColorPicker = Utils.findRequiredViewAsType(source, R.id.icon_color_picker, "field 'iconColorPicker'", ImageView.class);
        target.iconLockColor = Utils.findRequiredViewAsType(source, R.id.icon_lock_color, "field 'iconLockColor'", ImageView.class);
    }

    @Override
    public void unbind() {
        GLAutoSkinActivity target = this.target;
        // A second call finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so any later unbind fails the check above.
        this.target = null;

        // Nulling every field drops the activity's references to the layout's views.
        target.textureView = null;
        target.touchView = null;
        target.seekBar = null;
        target.iconLuency = null;
        target.colorCaptureRingView = null;
        target.editView = null;
        target.ivColorPalette = null;
        target.hsvSeekBar = null;
        target.hsvLayer = null;
        target.rlHsv = null;
        target.iconCancel = null;
        target.rlRoot = null;
        target.recyclerView = null;
        target.noneSelect = null;
        target.paletteSelect = null;
        target.skinBtnNone = null;
        target.skinBtnColor = null;
        target.iconColorPicker = null;
        target.iconLockColor = null;

        // The parent's fields are cleared last, after this class's own.
        super.unbind();
    }
}
