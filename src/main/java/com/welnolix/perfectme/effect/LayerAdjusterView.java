/*
 * Shows one seek bar for a single layer adjustment, with an optional label, and reports the bar's
 * position to a callback. Progress becomes a float intensity by dividing it by getMax.
 * setIntensity maps back by multiplying by getMax and truncating. The label text decides whether
 * the label is shown and how far the bar is indented.
 */
package com.welnolix.perfectme.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import com.welnolix.video.manager.EffectConfigManager;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.databinding.ViewEffectLayerAdjustBinding;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;

public class LayerAdjusterView extends FrameLayout {
    ViewEffectLayerAdjustBinding binding;
    public String adjustParamId;
    private LayerAdjusterCallback callback;

    public LayerAdjusterView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LayerAdjusterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LayerAdjusterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void updateLabelMargin(){
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)binding.sbEffectLayerAdjust.getLayoutParams();
        // An empty label is hidden and the bar moves to a 25dp left margin. Any text shows the
        // label and moves the bar to 75dp.
        if(binding.tvSbProgress.getText().length()==0){
            binding.tvSbProgress.setVisibility(GONE);
            layoutParams.leftMargin = DensityUtil.dpToPx(25f);
        }else{
            binding.tvSbProgress.setVisibility(VISIBLE);
            layoutParams.leftMargin = DensityUtil.dpToPx(75f);
        }
        // The layout params were changed in place, so a layout pass must be requested for the new
        // margin to take effect.
        binding.sbEffectLayerAdjust.requestLayout();
    }

    public String getAdjustParamId() {
        return adjustParamId;
    }

    public void setAdjustType(String type){

    }
    public void setAdjustDisplayName(String adString){
        // The name is localised before display. The margin is updated afterwards because it
        // depends on whether the text is empty.
        adString = EffectConfigManager.localizeName(adString);
        binding.tvSbProgress.setText(adString);
        updateLabelMargin();
    }
    public void setAdjustParamId(String paramId){
        this.adjustParamId = paramId;
    }

    public void setCallback(LayerAdjusterCallback callback) {
        this.callback = callback;
    }

    public void setIntensity(float intensity){
        // Progress is intensity times the bar's maximum, truncated. With a maximum of 100, an
        // intensity of 0.457 becomes 45.
        binding.sbEffectLayerAdjust.setProgress((int)(intensity*binding.sbEffectLayerAdjust.getMax()));
    }
    private void initViews(){
        // Every constructor calls this, so binding is set before any setter can run. Passing true
        // attaches the inflated views to this frame.
        binding = ViewEffectLayerAdjustBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.sbEffectLayerAdjust.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are reported, so calling setIntensity does not
                // echo back to the callback.
                if(fromUser && callback != null){
                    callback.onIntensityChanged(LayerAdjusterView.this,adjustParamId, ((float)progress)/seekBar.getMax());
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {

            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                // The final value is reported on every touch end and is read from the bar's
                // current progress.
                if(callback != null){
                    callback.onIntensityChangeFinished(LayerAdjusterView.this,adjustParamId, ((float)seekBar.getProgress())/seekBar.getMax());
                }
            }
        });
        // The label auto-sizes uniformly between preset sizes read from a resource array, treated
        // as sp values.
        int[] textSizeRange = getContext().getResources().getIntArray(R.array.effect_adjust_text_range);
        TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(binding.tvSbProgress,textSizeRange, TypedValue.COMPLEX_UNIT_SP);
    }

    public interface LayerAdjusterCallback {
        /**
         * touch move
         */
        void onIntensityChanged(LayerAdjusterView adjusterView,String adjustParamId,float intensity);

        /**
         * touch up
         */
        void onIntensityChangeFinished(LayerAdjusterView adjusterView,String adjustParamId,float intensity);

    }
}
