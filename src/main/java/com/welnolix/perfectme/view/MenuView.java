/*
 * Builds a menu item from an icon, a text label, a dot and a pro badge, all inflated from
 * layout_menu_item. Construction reads the XML attributes, inflates the layout, then looks up the
 * children and applies those attribute values. Later setters adjust individual children. The pro
 * badge can follow a FuncStateSet through updateStateUI. With showText off, the label is removed
 * from layout and the dot shifts upward.
 */
package com.welnolix.perfectme.view;

import com.welnolix.perfectme.bean.funcstate.FuncStateSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.StyleableIds;
import com.welnolix.perfectme.util.ScreenUtil;

/**
 * 各个edit页面的菜单项
 */

public class MenuView extends ConstraintLayout {

    private String text;
    private int iconRes;
    private boolean showPro;
    private ImageView proView;
    private TextView labelView;
    private ImageView iconView;
    private ImageView dotView;
    private boolean showText = true;
    /**
     * Applied both as the label's top margin and as the dot's Y translation.
     */
    private int textOffset;          //对文字的位移调整
    private FuncStateSet funcStateSet;

    public MenuView(@NonNull Context context, boolean showText) {
        this(context, null, showText);
    }

    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, true);
    }

    /**
     * The order matters: readAttributes fills the fields initView reads, and inflation must come
     * before the findViewById lookups.
     */
    public MenuView(@NonNull Context context,@Nullable AttributeSet attrs, boolean showText) {
        super(context, attrs);
        this.showText = showText;
        readAttributes(attrs);
        inflateLayout();
        initView();
    }

    private void readAttributes(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            // Reads fixed indices of the StyleableIds.MenuView array. A code-built item has null
            // attrs and keeps the defaults: no text, no icon, pro hidden, offset 0.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableIds.MenuView);
            text = ta.getString(8);
            iconRes = ta.getResourceId(7, 0);
            showPro = ta.getBoolean(9, false);
            // The dimension is converted to whole pixels.
            textOffset = ta.getDimensionPixelOffset(10, 0);
            ta.recycle();
        }
    }

    protected void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_menu_item, this);
    }

    private void updateLabelVisibility() {
        labelView.setVisibility(this.showText ? View.VISIBLE : View.GONE);
        if (!this.showText){
            // Raises the dot when no label is shown.
            dotView.setTranslationY(ScreenUtil.dp(-2.0F));
        }
    }

    private void initView() {
        iconView = findViewById(R.id.menu_item_view_icon);
        labelView = findViewById(R.id.menu_item_view_label);
        dotView = findViewById(R.id.menu_item_view_dot);
        proView = findViewById(R.id.menu_item_view_pro);

        if (!TextUtils.isEmpty(text)) {
            labelView.setText(text);
        }

        if (iconRes != 0) {
           iconView.setImageResource(iconRes);
        }

        // INVISIBLE keeps the badge's space in the layout, so showing it later does not shift the
        // other children.
        proView.setVisibility(showPro ? View.VISIBLE : View.INVISIBLE);

        if (textOffset != 0){
            setTextTransY(textOffset);
        }

        updateLabelVisibility();
    }

    @Nullable
    public String getIconText(){
        if (labelView != null) {
            return labelView.getText().toString();
        }
        return null;
    }

    /**
     * Re-anchors the dot horizontally centred under the label and clears its top-to-top link and
     * margins. This requires ConstraintLayout params on the dot.
     */
    public void setDotCenterBottom() {
        if (dotView != null) {
            LayoutParams params = (LayoutParams) dotView.getLayoutParams();
            params.startToStart = LayoutParams.PARENT_ID;
            params.endToEnd = LayoutParams.PARENT_ID;
            params.topToBottom = R.id.menu_item_view_label;
            params.topToTop = LayoutParams.UNSET;
            params.topMargin = 0;
            params.leftMargin = 0;
            dotView.setLayoutParams(params);
        }
    }

    public void setDotTrans(int xTrans, int yTrans) {
        if (dotView != null){
            dotView.setTranslationX(xTrans);
            dotView.setTranslationY(yTrans);
        }
    }

    public void setDrawable(int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
        }
    }

    public void setProTransX(int xTrans){
        if (proView != null){
            proView.setTranslationX(xTrans);
        }
    }

    public void setProVisible(boolean visible) {
        proView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The pro badge follows the state set: shown while the function is pro and still locked.
     */
    public void setFuncStateSet(FuncStateSet funcStateSet) {
        this.funcStateSet = funcStateSet;
        updateStateUI();
    }

    /**
     * Does nothing until a state set is given. Call it again after the set's unlock state changes,
     * because the view does not observe the set.
     */
    public void updateStateUI() {
        if (funcStateSet != null) {
            setProVisible(!funcStateSet.isUnlocked());
        }
    }

    public void setTextColor(int color) {
        labelView.setTextColor(color);
    }

    /** Sets the icon's width and height, in pixels. */
    public void setDrawableSize(int size) {
        // Width and height get the same pixel value, and the params are reassigned so the change
        // takes effect.
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        params.width = size;
        params.height = size;
        iconView.setLayoutParams(params);
    }

    public void setDotVisible(boolean visible) {
        dotView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        updateLabelVisibility();
    }

    public void setText(String text) {
        if (labelView != null) {
            labelView.setText(text);
        }
    }

    /**
     * The value is used two ways. The label gets it as a top margin truncated to int, and the dot
     * gets it as a float translation: 6.7 gives margin 6 and translation 6.7.
     */
    public void setTextTransY(float transY) {
        if (labelView != null) {
            ConstraintLayout.LayoutParams params = (LayoutParams) labelView.getLayoutParams();
            params.topMargin = (int) transY;
            labelView.setLayoutParams(params);
        }

        if (dotView != null) {
            dotView.setTranslationY(transY);
        }
    }
}
