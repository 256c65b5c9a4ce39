/*
 * Epoxy list item for a sticker bundle tile that shows a main thumbnail, up to four item previews
 * and a subtitle, and can let the user toggle a check mark. bind pushes the BundleUiModel into a
 * StickerBundleHolder built with resourcerManager and wires or removes the tap handler depending
 * on isHideSelection. unbind cancels the holder's image loads.
 */
package com.garviria.renrenex.content.store.view.list.stickerbundle

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.garviria.renrenex.content.store.view.list.myitembundle.BundleSelectionListener
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.util.android.ext.setSelectableForeground
import app.store.BundleUiModel
import res.LayoutIds
import kotlin.math.min

@EpoxyModelClass(layout = LayoutIds.item_sticker_bundle)
abstract class SelectableStickerBundleModel : EpoxyModelWithHolder<StickerBundleHolder>() {

  @EpoxyAttribute
  @set:JvmName("assignBundleUIModel")
  lateinit var bundleUIModel: BundleUiModel

  @EpoxyAttribute
  var selectionListener: BundleSelectionListener? = null

  @EpoxyAttribute
  @set:JvmName("assignResourcerManager")
  lateinit var resourcerManager: ResourcerManager

  @EpoxyAttribute
  var isHideSelection: Boolean = false

  @EpoxyAttribute
  var isSelected: Boolean = false

  /**
   * Flips the view state first and then reads it back, so the listener gets the new value: an
   * unchecked tile reports true. The model's isSelected is not changed here, so a later bind
   * reapplies whatever the model carries.
   */
  private fun onItemClick(holder: StickerBundleHolder, model: SelectableStickerBundleModel, view: View) {
    val check = holder.checkView ?: return
    holder.setSelectedState(!check.isSelected)
    model.selectionListener?.onBundleSelected(model.bundleUIModel, check.isSelected)
  }

  private fun StickerBundleHolder.setSelectedState(selected: Boolean) {
    rootView?.isSelected = selected
    checkView?.isSelected = selected
  }

  override fun bind(holder: StickerBundleHolder) = with(holder) {
    setThumbnail(bundleUIModel.description)
    // Caps previews at NUM_OF_IMAGES: six URLs give four, two URLs give two and the other preview
    // slots get no load.
    val imageSize = min(NUM_OF_IMAGES, bundleUIModel.itemThumbnailUrls.size)
    val imageUrls = bundleUIModel.itemThumbnailUrls.take(imageSize)
    setImageUrls(imageUrls)
    titleView?.text = bundleUIModel.subtitle

    when (isHideSelection) {
      true -> {
        // INVISIBLE rather than GONE keeps the check's space, and removing the foreground drops
        // the tap highlight along with the click handler.
        checkView?.visibility = View.INVISIBLE
        rootView?.setOnClickListener(null)
        rootView?.foreground = null
      }
      else -> {
        checkView?.visibility = View.VISIBLE
        rootView?.setSelectableForeground()
        rootView?.setOnClickListener { view ->
          onItemClick(holder, this@SelectableStickerBundleModel, view)
        }
      }
    }

    setSelectedState(isSelected)

    Unit
  }

  override fun createNewHolder(): StickerBundleHolder {
    return StickerBundleHolder(resourcerManager)
  }

  override fun unbind(holder: StickerBundleHolder) {
    holder.clear()
    super.unbind(holder)
  }

  override fun getDefaultLayout(): Int = LayoutIds.item_sticker_bundle

  private companion object {
    private const val NUM_OF_IMAGES = 4
  }
}
