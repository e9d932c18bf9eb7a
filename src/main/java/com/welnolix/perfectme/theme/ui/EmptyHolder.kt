package com.welnolix.perfectme.theme.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives the superclass no item view; the protected constructor limits who can create one.
 */
class EmptyHolder protected constructor() : RecyclerView.ViewHolder(null as View?)
