/*
 * Looks up the four sticker views and their four VIP crown icons when Epoxy binds the row's
 * inflated layout. The sticker and icon with the same number form one slot of the row. Every field
 * is lateinit, so reading one before bindView has run throws.
 */
package com.garviria.renrenex.content.store.view.search.individualsticker

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.airbnb.epoxy.EpoxyHolder
import com.garviria.widget.view.CheckableStickerView
import resources.ViewIds

class IndividualStickerHolder : EpoxyHolder() {
    lateinit var itemView: View
    lateinit var imageSticker1: CheckableStickerView
    lateinit var imageSticker2: CheckableStickerView
    lateinit var imageSticker3: CheckableStickerView
    lateinit var imageSticker4: CheckableStickerView
    lateinit var vipIcon1: AppCompatImageView
    lateinit var vipIcon2: AppCompatImageView
    lateinit var vipIcon3: AppCompatImageView
    lateinit var vipIcon4: AppCompatImageView

    override fun bindView(itemView: View) {
        // Each findViewById result is kept for the holder's life, so the model never searches the
        // view tree again when it binds.
        this.itemView = itemView
        imageSticker1 = itemView.findViewById(ViewIds.imageSticker1)
        imageSticker2 = itemView.findViewById(ViewIds.imageSticker2)
        imageSticker3 = itemView.findViewById(ViewIds.imageSticker3)
        imageSticker4 = itemView.findViewById(ViewIds.imageSticker4)
        vipIcon1 = itemView.findViewById(ViewIds.vipIcon1)
        vipIcon2 = itemView.findViewById(ViewIds.vipIcon2)
        vipIcon3 = itemView.findViewById(ViewIds.vipIcon3)
        vipIcon4 = itemView.findViewById(ViewIds.vipIcon4)
    }
}
