/*
 * An Epoxy model that renders an empty Space view, with width matching the parent and height taken
 * from an optional dimension resource.
 */
package spacer

import android.view.ViewGroup
import android.widget.Space

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithView

@EpoxyModelClass
abstract class SpaceEpoxyModel : EpoxyModelWithView<Space>() {
    @EpoxyAttribute
    @JvmField
    var heightDimenRes: Int? = null

    override fun buildView(parent: ViewGroup): Space = Space(parent.context)

    override fun bind(view: Space) {
        // When heightDimenRes is null, the layout params are left untouched, so a reused Space
        // keeps its previous size.
        heightDimenRes?.let {
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                view.context.resources.getDimensionPixelSize(it)
            )
        }
    }
}
