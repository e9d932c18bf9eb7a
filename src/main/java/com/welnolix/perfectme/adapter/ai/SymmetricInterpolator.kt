package com.welnolix.perfectme.adapter.ai

import app.creator.LineSlideView

// Applies the base easing separately to each half of the input range.
class SymmetricInterpolator : LineSlideView.EaseInterpolator() {

    /**
     * Each half is scaled to 0..1, eased, then mapped back. For example, 0.25 gives base(0.5)*0.5
     * and 0.75 gives 0.5+base(0.5)*0.5. Exactly 0.5 takes the first branch, and inputs outside
     * 0..1 pass through unchanged.
     */
    override fun getInterpolation(input: Float): Float {
        return when {
            input in 0f..0.5f -> {
                super.getInterpolation(input * 2) * 0.5f
            }

            input in 0.5f..1f -> {
                0.5f + super.getInterpolation((input - 0.5f) * 2) * 0.5f
            }

            else -> {
                input
            }
        }
    }

}
