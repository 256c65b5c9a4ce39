/*
 * Binds one template card in a category row. bind builds a single click event holding the category
 * id and name, the template and the VIP flag, and sends it on a throttled tap and on a long press.
 * It then loads the thumbnail, shows the highlight through the photo's selected state, styles the
 * card by page count and shows or hides the VIP badge. Each bind adds one more tap subscription,
 * so recycle, which cancels the image load and clears those subscriptions, should run between
 * binds.
 */
package com.garviria.renrenex.content.template.view

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.image.RatioImageTarget
import app.templates.TemplateUiModel

import res.Colors
import res.CtaDrawables

import com.bumptech.glide.RequestManager

import com.garviria.util.android.ext.dpToPxFloat
import com.garviria.util.rxutil.subscribeMainObserveMainObservable
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import template.select.TemplateClickEvent

import ui.binding.ImageCardBinding

class TemplateHolder(
    private val binding: ImageCardBinding,
    private val requestManager: RequestManager,
    private val onTemplateClicked: (TemplateClickEvent) -> Unit,
    private val onTemplateLongPress: (TemplateClickEvent) -> Unit,
) : RecyclerView.ViewHolder(binding.root) {

  private val disposables = CompositeDisposable()
  private val thumbnailTarget = RatioImageTarget(binding.photoView)

  fun bind(
      uiModel: TemplateUiModel,
      categoryId: String?,
      categoryName: String?
  ) {
    // Built once per bind and shared by the tap and the long-press handlers.
    val clickEvent = TemplateClickEvent(
        categoryId = categoryId,
        categoryName = categoryName,
        template = uiModel.templateModel,
        isVipUser = uiModel.isVipUser,
    )

    // throttleFirst lets only the first tap in each 500 ms window through.
    RxView.clicks(binding.topCard)
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribeMainObserveMainObservable()
        .subscribe {
          onTemplateClicked(clickEvent)
        }.addTo(disposables)

    // Setting a listener replaces the previous one, so unlike the tap subscription it does not
    // pile up across binds.
    binding.topCard.setOnLongClickListener {
      onTemplateLongPress(clickEvent)
      // Returning true marks the long press as consumed.
      true
    }

    // Prefers the animated thumbnail and falls back to mediumImage when it is null.
    val thumbnail = uiModel.templateModel.getAnimatedThumbnailUrl()
        ?: uiModel.templateModel.mediumImage
    requestManager.load(thumbnail).into(thumbnailTarget)
    // The highlight is carried by the view's selected state.
    binding.photoView.isSelected = uiModel.isHighlighted

    applyCardStyle(uiModel)
    applyVipState(uiModel)
  }

  private fun applyCardStyle(uiModel: TemplateUiModel) {
    binding.topCard.apply {
      if (uiModel.templateModel.hasMultiplePages()) {
        cardElevation = 0f
        setCardBackgroundColor(Color.TRANSPARENT)
      } else {
        cardElevation = 2.dpToPxFloat()
        setCardBackgroundColor(context.getColor(Colors.templateCardBackground))
      }
    }
  }

  private fun applyVipState(uiModel: TemplateUiModel) {
    // The bottom card appears only for templates available by subscription. Otherwise it is set to
    // GONE and takes no space.
    val shouldShow = uiModel.templateModel.isAvailableBySubscription()
    binding.bottomCard.apply {
      visibility = if (shouldShow) View.VISIBLE else View.GONE
    }
    // When the card is hidden the badge icon is not updated.
    if (!shouldShow) return

    // A member badge for VIP users and a locked badge for everyone else.
    binding.badgeIcon.setImageResource(
        if (uiModel.isVipUser) {
          CtaDrawables.vipBadgeMember
        } else {
          CtaDrawables.vipBadgeLocked
        }
    )
  }

  fun recycle() {
    requestManager.clear(thumbnailTarget)
    disposables.clear()
  }
}
