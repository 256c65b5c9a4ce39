/*
 * Binds one layout option to a recycler row. It clears the old thumbnail, sets the checked state,
 * loads the new thumbnail through the shared Glide request manager, and shows a play icon and an
 * access badge. It then sizes the card to the collage's aspect ratio. `bind` runs each time the
 * row is reused, while `recycle` cancels the image request. Both clear the composite disposable
 * first.
 */
package app.layoutpicker.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.image2.loadUrl
import com.bumptech.glide.RequestManager
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.ThumbnailRequestOptions
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageAccessLevel
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.widget.view.CheckableImageView
import io.reactivex.disposables.CompositeDisposable

class CollageOptionViewHolder2(itemView: View, private val requestManager: RequestManager) :
    RecyclerView.ViewHolder(itemView) {
    private val checkableImage = itemView.findViewById<CheckableImageView>(LayoutPickerIds.collageThumbnail)
    private val collageThumbnailContainer: CardView = itemView.findViewById(LayoutPickerIds.collageThumbnailContainer)
    private val playIcon: AppCompatImageView = itemView.findViewById(LayoutPickerIds.playIcon)
    private val vipBadge: AppCompatImageView = itemView.findViewById(LayoutPickerIds.vipBadge)

    private val disposables = CompositeDisposable()

    private fun updateThumbnailAspectRatio(size: CBSize) {

        // The safe cast yields null when the card's parent layout is not a `ConstraintLayout`, and
        // `requireNotNull` then throws `IllegalArgumentException` instead of failing later.
        val params = collageThumbnailContainer.layoutParams as? ConstraintLayout.LayoutParams

        requireNotNull(params) { " cannot be casted to " }

        // A 300 by 400 collage gives "300:400", and `ConstraintLayout` derives the card's
        // unconstrained dimension from that ratio.
        params.dimensionRatio = "${size.width}:${size.height}"

        // Assigning the params back requests a new layout so the changed ratio takes effect.
        collageThumbnailContainer.layoutParams = params
    }

    fun bind(collageOption: LayoutOption) {
        disposables.clear()

        // Clearing the drawable keeps a reused row from showing the previous option's thumbnail
        // while the new one loads.
        checkableImage.setImageDrawable(null)
        checkableImage.isChecked = collageOption.isSelected

        requestManager
            .loadUrl(collageOption.thumbUrl)
            .placeholder(ThumbnailRequestOptions.options)
            .into(checkableImage)

        playIcon.isVisible = collageOption.isPremiumRecipe()

        // The badge is hidden for unrestricted layouts and shown with a different image for
        // VIP-only and VIP-granted ones.
        when (collageOption.vipTemplateAccessibility) {
            CollageAccessLevel.Unrestricted -> {
                vipBadge.visibility = View.GONE
            }
            CollageAccessLevel.VipOnly -> {
                vipBadge.visibility = View.VISIBLE
                vipBadge.setImageResource(ThumbnailRequestOptions.vipOnlyBadge)
            }
            CollageAccessLevel.AccessGrantedVip -> {
                vipBadge.visibility = View.VISIBLE
                vipBadge.setImageResource(ThumbnailRequestOptions.vipGrantedBadge)
            }
        }

        updateThumbnailAspectRatio(collageOption.collage.size)
    }

    fun recycle() {
        // Cancelling the pending load stops a late result from landing in a row that has been
        // rebound to another option.
        requestManager.clear(checkableImage)
        disposables.clear()
    }

}
