/*
 * Holds the font thumbnail and state icon views that FontPickerAdapter binds for remote-font rows,
 * looked up once at construction.
 */
package com.garviria.renrenex.textpicker

import android.content.Context
import android.view.View
import android.widget.ImageView

class FontImageViewHolder(context: Context, itemView: View) :
    ContextViewHolder(context, itemView) {
    val thumbnailView: ImageView = itemView.findViewById(R.id.font_thumbnail)
    val stateView: ImageView = itemView.findViewById(R.id.font_state)
}
