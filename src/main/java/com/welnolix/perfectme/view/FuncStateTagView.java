/*
 * Shows an icon for the most relevant entry of a FuncStateSet and resizes itself to a square that
 * depends on whether that set is in the pro state. addFuncState and setFuncStateSet both go
 * through refreshIcon, which picks the icon and then applies the size.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.welnolix.perfectme.bean.funcstate.FuncStateSet;
import com.welnolix.perfectme.bean.funcstate.FuncStateUtil;

import com.welnolix.perfectme.StyleableIds;

import app.util7.DensityUtil;

public class FuncStateTagView extends AppCompatImageView {
    private FuncStateSet funcStateSet; // 数据
    /**
     * Defaults to 23 dp, replaced by square positive layout params found in init or by attribute
     * index 0.
     */
    private int normalSize; // 免费状态的大小
    /**
     * Defaults to 20 dp, replaced by attribute index 1.
     */
    private int proSize;    // pro状态的大小

    public FuncStateTagView(Context context,
                            @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
        // 属性读取
        readAttributes(attrs);
    }

    /**
     * Attributes that are absent keep the values init set, because those values are passed in as
     * the defaults.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                                                                StyleableIds.funcStateTagViewAttrs);
            normalSize = ta.getDimensionPixelSize(0, normalSize);
            proSize = ta.getDimensionPixelSize(1, proSize);
            ta.recycle();
        }
    }

    /**
     * Needs layout params, so the view must already have a parent; requestLayout is skipped when
     * width and height already equal the chosen size.
     */
    private void updateLayoutSize() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int size = funcStateSet.funcPro() ? proSize : normalSize;
        if (size == layoutParams.width && size == layoutParams.height) {
            return;
        }
        layoutParams.height = size;
        layoutParams.width = size;
        requestLayout();
    }

    /**
     * Runs before readAttributes, so the attributes override these defaults.
     */
    private void init() {
        funcStateSet = new FuncStateSet();
        normalSize = DensityUtil.dpToPx(23.0F);
        proSize = DensityUtil.dpToPx(20.0F);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            if (layoutParams.width == layoutParams.height) {
                if (layoutParams.width > 0) {
                    normalSize = layoutParams.width;
                }
            }
        }
    }

    public void addFuncState(String state) {
        funcStateSet.addState(state);
        refreshIcon();
    }

    public void refreshIcon() {
        int id = FuncStateUtil.getIconIdByState(funcStateSet.peekUsedFuncState());
        this.setImageResource(id);
        updateLayoutSize();
    }

// getter and setter seg

    public FuncStateSet getFuncStateSet() {
        return funcStateSet;
    }

    public void setFuncStateSet(FuncStateSet funcStateSet) {
        this.funcStateSet = funcStateSet;
        refreshIcon();
    }

    /**
     * Resizes immediately but does not change the icon; an equal value does nothing.
     */
    public void setNormalSize(int normalSize) {
        if (this.normalSize == normalSize) return;
        this.normalSize = normalSize;
        updateLayoutSize();
    }

    public void setProSize(int proSize) {
        if (this.proSize == proSize) return;
        this.proSize = proSize;
        updateLayoutSize();
    }
}
