/*
 * A ConstraintLayout that inflates its price layout into itself and shows a yearly plan's
 * per-month price through a string resource.
 */
package com.welnolix.perfectme.theme.ui.valentine

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ViewValentinePriceOfYearPermonthBinding

class ValentineYearPerMonthView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding: ViewValentinePriceOfYearPermonthBinding
    /**
     * Inserts the given, already formatted price into the resource string. No currency math
     * happens here.
     */
    fun setPriceText(string: String) {
        binding.pricePerMonth.text =
            context.getString(R.string.price_of_year_per_month_valentine, string)
    }

    init {
        val inflater = LayoutInflater.from(context)
        binding = ViewValentinePriceOfYearPermonthBinding.inflate(inflater, this, true)
    }
}
