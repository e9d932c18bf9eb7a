package com.welnolix.perfectme.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

class MyGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : GridView(context, attrs, defStyleAttr, defStyleRes) {

    // Returns the child view for an adapter position, or null if it is not currently visible.
    fun getChildAtPosition(position: Int): View? {
        val startIndex = firstVisiblePosition
        val endIndex = lastVisiblePosition
        // Only visible positions have a child view. The child index is offset from the first
        // visible position: with firstVisiblePosition 12, position 15 maps to child 3.
        return if (position < startIndex || position > endIndex) {
            null
        } else getChildAt(position - startIndex)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
