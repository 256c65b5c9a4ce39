/*
 * Renders one row of the sticker search grid with up to four stickers, taken from positions 0 to 3
 * of the stickers list. bind asks getStickerAt for each slot; bindSticker fills a slot that has a
 * sticker and hideSticker blanks a slot that has none. Thumbnails load through resourcerManager,
 * which is lateinit and must be set before bind runs. Both unbind and hideSticker cancel pending
 * loads, so a recycled view does not receive an image meant for an earlier item.
 */
package com.garviria.renrenex.content.store.view.search.individualsticker

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.store.StickerItemUIModel
import resources.LayoutIds
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.util.rxutil.Opt
import com.garviria.widget.view.CheckableStickerView

@EpoxyModelClass
abstract class AbstractIndividualStickerModel :
    EpoxyModelWithHolder<IndividualStickerHolder>() {
    @EpoxyAttribute
    var stickers: List<StickerItemUIModel>? = null

    @EpoxyAttribute
    lateinit var resourcerManager: ResourcerManager

    @EpoxyAttribute
    var clickListener: (StickerItemUIModel) -> Unit = {}

    /**
     * Returns an empty Opt when the list is null or too short. For example, with two stickers,
     * position 3 fails the size check and gives an empty Opt instead of throwing.
     */
    private fun getStickerAt(position: Int): Opt<StickerItemUIModel> {
        val sticker = Opt(stickers)
            .getOrNull()
            ?.takeIf { it.size > position }
            ?.get(position)
        return Opt(sticker)
    }

    override fun bind(holder: IndividualStickerHolder) {
        val sticker1 = getStickerAt(0)
        val sticker2 = getStickerAt(1)
        val sticker3 = getStickerAt(2)
        val sticker4 = getStickerAt(3)

        // bindSticker handles a present sticker and hideSticker handles an empty slot. For
        // example, a list of three stickers leaves only slot four hidden.
        sticker1.fold({
            bindSticker(holder.imageSticker1, holder.vipIcon1, it)
        }, {
            hideSticker(holder.imageSticker1, holder.vipIcon1)
        })

        sticker2.fold({
            bindSticker(holder.imageSticker2, holder.vipIcon2, it)
        }, {
            hideSticker(holder.imageSticker2, holder.vipIcon2)
        })

        sticker3.fold({
            bindSticker(holder.imageSticker3, holder.vipIcon3, it)
        }, {
            hideSticker(holder.imageSticker3, holder.vipIcon3)
        })

        sticker4.fold({
            bindSticker(holder.imageSticker4, holder.vipIcon4, it)
        }, {
            hideSticker(holder.imageSticker4, holder.vipIcon4)
        })
    }

    private fun bindSticker(
        view: CheckableStickerView,
        vipIcon: AppCompatImageView,
        item: StickerItemUIModel
    ) {
        // Shows the view again, because a recycled holder may have had this slot hidden by
        // hideSticker.
        view.visibility = View.VISIBLE
        vipIcon.visibility = if (item.showVipCrown) View.VISIBLE else View.GONE
        resourcerManager.load(item.stickerItem.storeBundleItem.thumbnailUrl, DisplaySize.SMALL)
            .loadInto(view.imageView)
        view.isChecked = item.isChecked
        // Sets a new listener on every bind, so a recycled view reports the item it shows now.
        view.setOnClickListener { clickListener.invoke(item) }
    }

    override fun createNewHolder() = IndividualStickerHolder()

    override fun getDefaultLayout() = LayoutIds.individualStickerItem

    /**
     * Cancels loads in all four slots, bound or hidden, before Epoxy recycles the holder.
     */
    override fun unbind(holder: IndividualStickerHolder) {
        resourcerManager.cancelLoading(holder.imageSticker1.imageView)
        resourcerManager.cancelLoading(holder.imageSticker2.imageView)
        resourcerManager.cancelLoading(holder.imageSticker3.imageView)
        resourcerManager.cancelLoading(holder.imageSticker4.imageView)
        super.unbind(holder)
    }

    private fun hideSticker(view: CheckableStickerView, vipIcon: AppCompatImageView) {
        // Uses INVISIBLE rather than GONE so the empty slot keeps its space and the other stickers
        // stay in place.
        view.visibility = View.INVISIBLE
        vipIcon.visibility = View.GONE
        resourcerManager.cancelLoading(view.imageView)
    }
}
