/*
 * Shows one template as a card whose width is a fixed share of the screen width, set once when the
 * holder is built. bind records the model, styles the card by whether the template has several
 * pages, wires a throttled tap that reports the template, and loads the animated thumbnail or the
 * medium image into one reused target. Each bind adds another click subscription to the same
 * disposables, so recycle should run before the holder is bound again.
 */
package com.garviria.renrenex.content.template.view

import android.graphics.Color

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.image.RatioImageTarget

import app.templates.TemplateUiModel

import com.bumptech.glide.RequestManager

import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.util.ScreenUtils
import com.garviria.util.android.ext.dpToPxFloat
import com.garviria.util.rxutil.subscribeMainObserveMainObservable
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import ui.binding.DynamicImageItemBinding

import res.Colors

class FullWidthTemplateHolder(
    itemScreenWidthPercentage: Float,
    private val requestManager: RequestManager,
    private val onTemplateClicked: (TemplateModel) -> Unit,
    private val binding: DynamicImageItemBinding,
) : RecyclerView.ViewHolder(binding.rootView) {

  /**
   * Set on every bind and writable only here. Reading it before the first bind throws
   * UninitializedPropertyAccessException.
   */
  lateinit var templateModel: TemplateModel
    private set

  private val disposables = CompositeDisposable()
  private val thumbnailTarget: RatioImageTarget

  init {
    // Change width of the content
    binding.cardView.apply {
      // The card must sit in a ConstraintLayout. Any other parent makes the safe cast yield null,
      // and construction then throws.
      val params = (layoutParams as? ConstraintLayout.LayoutParams)
          ?: throw IllegalArgumentException(" cannot be casted to ")

      // Example: a 1080 px wide screen with a share of 0.8 gives 864 px. toInt drops any fraction.
      params.width = (ScreenUtils.getScreenSize(itemView.context).width * itemScreenWidthPercentage).toInt()
      // The params are assigned back so the new width is applied in the next layout.
      layoutParams = params
    }

    // One target per holder lets recycle cancel this view's pending load through
    // requestManager.clear.
    thumbnailTarget = RatioImageTarget(binding.imageView)
  }

  fun bind(templateUiModel: TemplateUiModel) {
    templateModel = templateUiModel.templateModel
    binding.cardView.apply {
      // Multi-page templates get a flat, transparent card. Every other template gets 2 dp of
      // elevation and the card background colour.
      if (templateUiModel.templateModel.hasMultiplePages()) {
        cardElevation = 0f
        setCardBackgroundColor(Color.TRANSPARENT)
      } else {
        cardElevation = 2.dpToPxFloat()
        setCardBackgroundColor(context.getColor(Colors.templateCardBackground))
      }
    }.let { RxView.clicks(it) }
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribeMainObserveMainObservable()
        .subscribe {
          // Reports the model given to this bind. Only the first tap in each 500 ms window gets
          // here.
          onTemplateClicked(templateUiModel.templateModel)
        }.addTo(disposables)

    // Uses the animated thumbnail when there is one, and mediumImage when it is null.
    val thumbnail = templateUiModel.templateModel.getAnimatedThumbnailUrl()
        ?: templateUiModel.templateModel.mediumImage

    requestManager
        .load(thumbnail)
        .into(thumbnailTarget)
  }

  fun recycle() {
    requestManager.clear(thumbnailTarget)
    disposables.clear()
  }
}
