/*
 * Shows one text colour option as a checkable icon, either a "none" image, a solid colour swatch,
 * or a texture loaded asynchronously. The slider decoration appears only on a checked pure colour.
 * Each bind cancels the previous texture load first. setSelectedColor must be called before bind,
 * because bind reads that colour when it tints the slider.
 */
package com.garviria.renrenex.textpicker

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.util.setCBImage
import com.garviria.util.ServiceLocator
import com.garviria.util.rxutil.observeMainSingle
import com.garviria.widget.view.CheckableImageView
import logging.EventLogger
import option.EmptyOption
import option.Option
import option.PureColorOption
import option.TextureOption
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import textpicker.binding.CheckableItemBinding
import ui.color.colorOf

class TextColorViewHolder(
    textColorBinding: CheckableItemBinding,
    private val resourcerManager: ResourcerManager
) : RecyclerView.ViewHolder(textColorBinding.root) {

    val imageOption: CheckableImageView = textColorBinding.checkableIcon
    val sliderIcon: AppCompatImageView = textColorBinding.decorIcon

    /**
     * Stays black until setSelectedColor is called.
     */
    private var selectedColor: Int = Color.BLACK

    private val disposables = CompositeDisposable()

    fun bind(option: Option, checked: Boolean) {
        // clear rather than dispose keeps the composite usable, and it stops a pending texture
        // load for the previous option from later overwriting this icon.
        disposables.clear()

        imageOption.isChecked = checked
        // EmptyOption is tested ahead of PureColorOption both here and in the when below, so an
        // option matching both gets the none image and no slider.
        sliderIcon.visibility =
            if (checked && option is PureColorOption && option !is EmptyOption) View.VISIBLE else View.GONE

        when (option) {
            is EmptyOption -> {
                imageOption.setImageResource(R.drawable.text_border_none)
            }
            is PureColorOption -> {
                imageOption.setImageDrawable(ColorDrawable(option.color))
                // The slider is tinted by contrastColor on the option's colour, which is given
                // white and the current selectedColor as candidates.
                sliderIcon.drawable.setTint(option.color.colorOf()
                    .contrastColor(
                        Color.WHITE,
                        selectedColor
                    )
                )
            }
            is TextureOption -> {
                // single() takes the loader's only emission, and failures are passed to
                // ErrorLogger rather than thrown.
                resourcerManager.load(option.description, DisplaySize.SMALL)
                    .single()
                    .observeMainSingle()
                    .subscribe(
                        { imageOption.setCBImage(it) },
                        ErrorLogger::invoke
                    )
                    .addTo(disposables)
            }
        }
    }

    fun setSelectedColor(color: Int) {
        selectedColor = color
    }

    fun dispose() {
        // A disposed composite immediately disposes anything added later, so the holder should not
        // be bound again after this.
        disposables.dispose()
    }

    /**
     * A single shared object serves every error, and it looks up EventLogger through
     * ServiceLocator each time an error is logged.
     */
    private object ErrorLogger : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            ServiceLocator.get(EventLogger::class.java).logError(error)
        }
    }
}
