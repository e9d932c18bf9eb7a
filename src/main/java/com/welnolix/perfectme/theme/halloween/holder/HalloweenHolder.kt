/*
 * Base list holder for the Halloween screen whose show, resume and pause hooks do nothing unless a
 * subclass overrides them.
 */
package com.welnolix.perfectme.theme.halloween.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class HalloweenHolder(view: View) : RecyclerView.ViewHolder(view) {

    open fun onShow() {

    }

    open fun onResume() {

    }

    open fun onPause() {

    }
}
