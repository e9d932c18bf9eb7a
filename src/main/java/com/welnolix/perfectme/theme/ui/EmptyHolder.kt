package com.welnolix.perfectme.theme.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row with nothing to bind, for item types the page doesn't know.
 */
class EmptyHolder(view: View) : RecyclerView.ViewHolder(view)
