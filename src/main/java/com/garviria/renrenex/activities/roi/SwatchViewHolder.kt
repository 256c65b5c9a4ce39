/*
 * Binds one swatch row: it fills the colour square, applies the swatch's text colours, and writes
 * the name together with the hue and value from an HSV conversion.
 */
package com.garviria.renrenex.activities.roi

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import color.HSVColor
import com.garviria.renrenex.google_beta.R

class SwatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val swatchImage: ImageView = itemView.findViewById(R.id.swatch_color)
    private val titleView: TextView = itemView.findViewById(R.id.swatch_text_title)
    private val bodyView: TextView = itemView.findViewById(R.id.swatch_text_body)

    fun bind(swatch: SwatchUIModel) {
        // The square uses the swatch colour, and both text views use the palette's contrasting
        // text colours.
        swatchImage.setBackgroundColor(swatch.swatch.rgb)
        titleView.setTextColor(swatch.swatch.titleTextColor)
        bodyView.setTextColor(swatch.swatch.bodyTextColor)

        // An empty name falls back to the placeholder "Title".
        if (swatch.name.isNotEmpty()) {
            titleView.text = swatch.name
        } else {
            titleView.text = "Title"
        }

        val hsvColor = HSVColor.fromColor(swatch.swatch.rgb)
        // Hue is shown with two decimals and value with three. String.format uses the default
        // locale, so the decimal separator can differ between devices.
        val hue = String.format("%.2f", hsvColor.h)
        val value = String.format("%.3f", hsvColor.v)
        val text = "H: $hue, V: $value"
        bodyView.text = text
    }
}
