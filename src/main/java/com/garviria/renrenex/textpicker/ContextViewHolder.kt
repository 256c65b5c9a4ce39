/*
 * Abstract RecyclerView holder that keeps a Context beside its item view.
 */
package com.garviria.renrenex.textpicker

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class ContextViewHolder(
    val context: Context,
    itemView: View
) : RecyclerView.ViewHolder(itemView)
