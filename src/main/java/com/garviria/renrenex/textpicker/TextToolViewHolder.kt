/*
 * Looks up the text, image and badge views by id from a text tool item layout. The Context is kept
 * by ContextViewHolder.
 */
package com.garviria.renrenex.textpicker

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class TextToolViewHolder(
    context: Context,
    itemView: View
) : ContextViewHolder(context, itemView) {

    val textView: TextView = itemView.findViewById(R.id.textView)
    val imageView: ImageView = itemView.findViewById(R.id.imageView)
    /**
     * The private setter means only this class could reassign it, and nothing here does.
     */
    var badgeView: ImageView = itemView.findViewById(R.id.badgeView)
        private set

}
