/*
 * Text bubble pinned to the bottom of a RelativeLayout. It shows a hint given by the caller or,
 * when none is set, a default face or body tap hint chosen by isFace. attachTo must add the view
 * to its parent before bottomMargin is set, because the setter casts the current layout params.
 */
package com.welnolix.perfectme.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ktutil.loadDrawable
import com.welnolix.perfectme.ktutil.toRoundedInt
import kotlin.properties.Delegates

/**
 * 多人支持 各个功能的文字提示框
 */
class MultiChooseHintView(ctx: Context, attrs: AttributeSet?, defStyle: Int)
: AppCompatTextView(ctx, attrs, defStyle) {

    constructor(ctx: Context) : this(ctx, null, 0)

    var hintText: String? = null
        private set

    var isFace: Boolean by Delegates.observable(true) { _, _, isFace ->
        if (hintText == null) {
            setText(if (isFace) context.getString(R.string.tap_hint_face)
                    else context.getString(R.string.tap_hint_body))
        }
    }

    var bottomMargin: Int = 0.toRoundedInt()
        set(value) {
            val lp = layoutParams as RelativeLayout.LayoutParams
            // The value is stored as an offset on top of the same 40.toRoundedInt() base that
            // attachTo uses.
            lp.bottomMargin = (value + 40.toRoundedInt())
            layoutParams = lp
            field = value
        }

    init {
        background = context.loadDrawable(R.drawable.shape_bg_multi_hint_text)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        setPadding(0, 5.toRoundedInt(), 0, 5.toRoundedInt())
        gravity = Gravity.CENTER_HORIZONTAL

        // observable runs its callback on every assignment, even to the same value, so this line
        // puts the default face text in place.
        isFace = true
    }

    fun attachTo(parent: RelativeLayout) {
        val lp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        lp.marginStart = 42.toRoundedInt()
        lp.marginEnd = 42.toRoundedInt()
        lp.bottomMargin = 40.toRoundedInt()

        parent.addView(this, lp)
    }

    /**
     * 设置提示内容
     */
    fun setHint(hint: String?) {
        text = hint
        hintText = hint
    }
}
