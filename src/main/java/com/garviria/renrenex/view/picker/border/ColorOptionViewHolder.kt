/*
 * Shows one border Option as a checkable circle whose check state follows the selected flag and
 * whose image depends on the Option's subtype. Textures are loaded asynchronously through
 * ResourcerManager. Their subscription lives in a CompositeDisposable that is cleared on every
 * rebind and disposed through disposeSubscriptions when the adapter detaches.
 */
package com.garviria.renrenex.view.picker.border

import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.util.setCBImage
import com.garviria.util.rxutil.observeMainSingle
import com.garviria.widget.view.CheckableCircleView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import option.EmptyOption
import option.Option
import option.JalvoRioOption
import option.PureColorOption
import option.TextureOption

internal class ColorOptionViewHolder(
    itemView: View,
    private val resourcerManager: ResourcerManager,
) : RecyclerView.ViewHolder(itemView) {

    private val checkableCircleView: CheckableCircleView =
        itemView.findViewById(R.id.checkable_circle_view)
    /**
     * Cleared rather than disposed on rebind so it stays usable; once disposeSubscriptions has
     * run, any later addition is disposed at once, so texture loads started after that never
     * apply.
     */
    private val disposables = CompositeDisposable()

    fun bindOption(option: Option, isSelected: Boolean) {
        // Cancels a texture load still pending from the item this holder showed before, so a late
        // result cannot paint a recycled row with the wrong image.
        disposables.clear()
        checkableCircleView.isChecked = isSelected
        checkableCircleView.setCheckColors(
            itemView.context.resources.getColor(R.color.mono_br80),
            itemView.context.resources.getColor(R.color.accent)
        )
        // set color or texture
        when (option) {
            is EmptyOption -> {
                checkableCircleView.setImageResource(R.drawable.icon_e_bgpicker_select_none)
            }
            is PureColorOption -> {
                // A plain color needs no loading and is drawn directly.
                checkableCircleView.setImageDrawable(ColorDrawable(option.color))
            }
            is TextureOption -> {
                // The loaded result is applied to the circle in the subscriber, and the
                // subscription joins disposables so a rebind or a detach cancels it.
                resourcerManager.load(option.description, DisplaySize.SMALL)
                    .single()
                    .observeMainSingle()
                    .subscribe { result: DataHolder<*> ->
                        checkableCircleView.setCBImage(result)
                    }.addTo(disposables)
            }
            is JalvoRioOption -> {
                checkableCircleView.setImageResource(R.drawable.icon_nav_help)
            }
        }
    }

    fun disposeSubscriptions() {
        disposables.dispose()
    }
}
