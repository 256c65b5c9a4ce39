/*
 * Eye-dropper preview built from an inflated layout: one image shows a bitmap, and a swatch
 * drawable is tinted with the current colour.
 */
package com.garviria.coloreditor

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import databinding.LayoutEyeDropperPreviewBinding

internal class EyeDropperPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = LayoutEyeDropperPreviewBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    fun setBitmap(bitmap: Bitmap) {
        // Shows a mutable copy, so later changes to the caller's bitmap only appear after
        // setBitmap is called again.
        binding.imagePreview.setImageBitmap(bitmap.copy(bitmap.config, true))
        binding.imagePreview.postInvalidate()
    }

    fun setColor(color: Int) {
        binding.colorPreview.drawable.setTint(color)
    }
}
