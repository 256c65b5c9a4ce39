/*
 * Renders one entry of a filter list: its name, a VIP badge, a thumbnail with rounded corners and
 * a selection highlight in one of two styles fixed at construction. bind fills the whole entry,
 * while setItem stores the model and redraws only the selection styling. The click listener reads
 * the stored model when the click happens, so it always reports the model passed most recently.
 * bind or setItem must run before the view can be clicked, because item is lateinit.
 */
package com.garviria.renrenex.photoeffect.view

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.alrovia.VipStatus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.garviria.renrenex.photoeffect.DrawableRes
import com.garviria.renrenex.photoeffect.PhotoEffectColors
import com.garviria.renrenex.photoeffect.PhotoEffectTextColors
import com.garviria.renrenex.photoeffect.domain.FilterUiModel
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.setTextColorAttr
import com.garviria.util.android.ext.setTextColorRes
import databinding.EffectItemBinding
import androidx.appcompat.content.res.AppCompatResources

/**
 * isCategoryStyle picks between applyCategoryStyle and applyFilterStyle for every later setItem
 * call.
 */
internal class FilterItemViewHolder(
    private val binding: EffectItemBinding,
    onSelected: (FilterUiModel) -> Unit,
    private val isCategoryStyle: Boolean
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Holds the last model given to setItem; the click handler and both style methods read it.
     */
    private lateinit var item: FilterUiModel

    init {
        // The listener is attached once per holder, not on each bind, so a recycled holder never
        // gains a second listener.
        itemView.setOnClickListener {
            onItemClicked(onSelected)
        }
    }

    private fun onItemClicked(onSelected: (FilterUiModel) -> Unit) {
        onSelected(item)
    }

    /**
     * In category style, selection changes the container background and frame, and the text color
     * stays the same in both states.
     */
    private fun applyCategoryStyle() {
        val context = itemView.context
        if (item.selected) {
            binding.container.background = AppCompatResources.getDrawable(
                context, DrawableRes.categorySelectedBackground
            )

            binding.imageFrame.background = AppCompatResources.getDrawable(
                context,
                DrawableRes.selectedFrame
            )

            // A selected entry gets the mask only if isNone() is false, so a selected "none" entry
            // shows the frame without the mask.
            binding.imageMask.visibility =
                if (!item.isNone()) View.VISIBLE else View.GONE
        } else {
            binding.container.background = AppCompatResources.getDrawable(
                context, DrawableRes.categoryUnselectedBackground
            )

            // Views are recycled, so the frame and mask from an earlier selected item must be
            // cleared here, or they would still show.
            binding.imageFrame.background = null
            binding.imageMask.visibility = View.GONE
        }

        binding.txtFilterName.setTextColorRes(PhotoEffectTextColors.categoryText)
    }

    /**
     * In filter style there is no container background; the text color shows selection instead.
     */
    private fun applyFilterStyle() {
        if (item.selected) {
            binding.imageFrame.background =
                AppCompatResources.getDrawable(itemView.context, DrawableRes.selectedFrame)
            binding.imageMask.visibility =
                if (!item.isNone()) View.VISIBLE else View.GONE

            binding.txtFilterName
                .setTextColorAttr(PhotoEffectColors.selectedText)

        } else {
            binding.imageFrame.background = null
            binding.imageMask.visibility = View.GONE

            binding.txtFilterName.setTextColorAttr(
                android.R.attr.textColorSecondary
            )
        }
    }

    /**
     * Statuses outside the three cases leave the badge's visibility and image as an earlier bind
     * left them.
     */
    private fun bindVipStatus(imageVip: ImageView, vipStatus: VipStatus) {
        when (vipStatus) {
            VipStatus.Hide -> {
                imageVip.visibility = View.GONE
            }

            VipStatus.VipBeforePurchase -> {
                imageVip.visibility = View.VISIBLE
                imageVip.setImageResource(DrawableRes.vipBadge)
            }

            VipStatus.VipAfterPurchase -> {
                imageVip.visibility = View.VISIBLE
                imageVip.setImageResource(DrawableRes.vipBadgePurchased)
            }

            else -> {}
        }
    }

    fun bind(item: FilterUiModel) {
        setItem(item)
        binding.txtFilterName.text = item.filterName
        bindVipStatus(binding.imageVip, item.vipStatus)
        // CenterCrop runs before RoundedCorners, so the 4 dp corners are cut on the cropped image.
        val riPadding = RequestOptions()
            .transforms(CenterCrop(), RoundedCorners(4.dpToPx()))
        Glide.with(binding.imageThumbnail)
            .load(item.thumbnail)
            .apply(riPadding)
            .into(binding.imageThumbnail)
    }

    /**
     * Calling this alone updates selection styling without reloading the thumbnail.
     */
    fun setItem(item: FilterUiModel) {
        this.item = item

        if (isCategoryStyle)
            applyCategoryStyle()
        else
            applyFilterStyle()
    }
}
