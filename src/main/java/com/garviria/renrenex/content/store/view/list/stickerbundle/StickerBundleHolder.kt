/*
 * Holds the views of a square-grid bundle tile and loads images into them through ResourcerManager
 * at DisplaySize.SMALL. bindView must run first: it fills the view fields from SquareGridBinding,
 * and until then setThumbnail and setImageUrls do nothing. clear cancels loads on all five image
 * views and empties them, so a recycled tile shows no stale pictures.
 */
package com.garviria.renrenex.content.store.view.list.stickerbundle

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.widget.SquareImageView
import ui.binding.SquareGridBinding
import io.reactivex.disposables.CompositeDisposable
import res.CtaDrawables

class StickerBundleHolder(
    private val resourcerManager: ResourcerManager,
) : EpoxyHolder() {

  var rootView: View? = null
    private set

  var titleView: TextView? = null
    private set

  var checkView: ImageView? = null
    private set

  private lateinit var binding: SquareGridBinding

  /**
   * The main thumbnail (thumbnail1); the four preview slots come from getImageViews instead.
   */
  private var imageViews: ImageView? = null

  private var disposables = CompositeDisposable()

  // Empty until the holder has been bound to a view.
  private fun getImageViews(): List<SquareImageView> = when(rootView) {
      null -> emptyList()
      else -> listOf(binding.thumbnail2, binding.thumbnail3, binding.thumbnail4, binding.thumbnail5)
  }

  @SuppressLint("CheckResult")
  private fun loadImage(url: String, imageView: ImageView) {
    resourcerManager.load(url, DisplaySize.SMALL).loadInto(imageView)
  }

  override fun bindView(itemView: View) {
    rootView = itemView
    binding = SquareGridBinding.bind(itemView)
    imageViews = binding.thumbnail1
    titleView = binding.captionText
    checkView = binding.imageView
  }

  fun setThumbnail(thumbnailUrl: String?) {
    val imageView = imageViews ?: return
    // A null URL shows the placeholder drawable instead of starting a load.
    if (thumbnailUrl == null) {
      val drawableRes = CtaDrawables.img_thumbnail_placeholder
      imageView.setImageResource(drawableRes)
    } else {
      loadImage(thumbnailUrl, imageView)
    }
  }

  fun setImageUrls(imageUrls: List<String>) {
    val imageViews = getImageViews()
    imageViews.forEachIndexed { i, view ->
      if (i <= imageUrls.size - 1) {
        loadImage(imageUrls[i], view)
      }
    }
  }

  fun clear() {
    disposables.clear()
    imageViews?.let {
      resourcerManager.cancelLoading(it)
      it.setImageDrawable(null)
    }
    getImageViews().forEach {
      resourcerManager.cancelLoading(it)
      it.setImageDrawable(null)
    }
  }
}
