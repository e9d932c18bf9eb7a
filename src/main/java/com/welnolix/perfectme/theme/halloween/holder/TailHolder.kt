/*
 * Footer row of the Halloween list whose only behaviour is showing or removing its content; GONE
 * means the hidden content takes up no space.
 */
package com.welnolix.perfectme.theme.halloween.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.databinding.ItemHalloweenTailBinding

class TailHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val binding = ItemHalloweenTailBinding.bind(view)

    fun setContentVisible(isVisible: Boolean) {
        binding.content.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
