/*
 * Binds one LayoutOption to a collage option row. The row shows the checked state, a Glide
 * thumbnail, a debug label, a play icon and a VIP badge, and its card is sized to the collage's
 * aspect ratio. The adapters call bind for each bind and recycle when a row leaves the list. Both
 * paths clear the Glide request on thumbnailView, so an earlier load cannot finish into a reused
 * row.
 */
package app.layoutpicker.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.image2.loadUrl
import com.bumptech.glide.RequestManager
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.ThumbnailRequestOptions
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageAccessLevel
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.widget.view.CheckableImageView

class CollageOptionViewHolder(
    itemView: View,
    private val requestManager: RequestManager,
)  : RecyclerView.ViewHolder(itemView) {
    private val thumbnailView = itemView.findViewById<CheckableImageView>(LayoutPickerIds.collageThumbnail)
    private val collageThumbnailContainer = itemView.findViewById<androidx.cardview.widget.CardView>(LayoutPickerIds.collageThumbnailContainer)
    private val algorithmName = itemView.findViewById<AppCompatTextView>(LayoutPickerIds.algorithmName)
    private val vipBadge = itemView.findViewById<AppCompatImageView>(LayoutPickerIds.vipBadge)
    private val playIcon = itemView.findViewById<AppCompatImageView>(LayoutPickerIds.playIcon)


    private fun applyThumbnailAspectRatio(thumbnailSize: CBSize) {
        // The card must sit in a ConstraintLayout, or this throws. The ratio is written as
        // width:height, so a 300 by 400 collage gives "300:400". Assigning layoutParams back makes
        // the new ratio take effect.
        val layoutParams = collageThumbnailContainer.layoutParams as? ConstraintLayout.LayoutParams ?: throw IllegalArgumentException(" cannot be casted to ")
        layoutParams.dimensionRatio = "${thumbnailSize.width}:${thumbnailSize.height}"
        collageThumbnailContainer.layoutParams = layoutParams
    }

    fun bind(collageOption: LayoutOption) {
        // Clearing first cancels any pending load and removes the old image. A row whose option
        // has no valid thumbUrl then stays blank instead of showing the previous option's picture.
        requestManager.clear(thumbnailView)
        thumbnailView.setImageDrawable(null)

        val layoutAlgorithmLabel = "A: ${collageOption.layoutAlgorithm.eventName}"
        val templateTypeLabel = "T: ${collageOption.type.name}"
        // Shows two lines, the algorithm event name and then the type name. The label is visible
        // only while AppEnvironment.EffectFlags.isOptionEnabled is true.
        val label = "$layoutAlgorithmLabel \n$templateTypeLabel"
        algorithmName.text =  label
        algorithmName.visibility = if (AppEnvironment.EffectFlags.isOptionEnabled) View.VISIBLE else View.GONE

        thumbnailView.isChecked = collageOption.isSelected
        // When the URL is invalid no load starts, and the cleared view stays empty.
        if(collageOption.isThumbUrlValid()) {
            requestManager.loadUrl(collageOption.thumbUrl)
                .placeholder(ThumbnailRequestOptions.options)
                .into(thumbnailView)
        }
        playIcon.visibility = if(collageOption.isPremiumRecipe()) View.VISIBLE else View.GONE

        // Each branch sets the badge visibility explicitly, because a reused row may still show
        // its previous option's badge.
        when(collageOption.vipTemplateAccessibility) {
            CollageAccessLevel.VipOnly -> {
                vipBadge.visibility = View.VISIBLE
                vipBadge.setImageResource(ThumbnailRequestOptions.vipOnlyBadge)
            }
            CollageAccessLevel.AccessGrantedVip -> {
                vipBadge.visibility = View.VISIBLE
                vipBadge.setImageResource(ThumbnailRequestOptions.vipGrantedBadge)
            }
            CollageAccessLevel.Unrestricted -> {
                vipBadge.visibility = View.GONE
            }
         }

        applyThumbnailAspectRatio(collageOption.collage.size)
    }

    /**
     * Cancels the pending thumbnail load so it cannot complete into a view that now belongs to
     * another option.
     */
    fun recycle() {
        requestManager.clear(thumbnailView)
    }
}
