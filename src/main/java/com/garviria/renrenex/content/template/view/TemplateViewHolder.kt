/*
 * Draws one template card. bind sets the checked state, sizes the image to the template's
 * width-to-height ratio, starts a Glide load and picks the VIP badge. The load first cancels any
 * earlier request and styles the right card as a placeholder; the Glide listener restyles it when
 * the load finishes or fails and shows the left card only after a successful load of a
 * subscription template. Multi-page templates get a shadow transform and, once loaded, a flat
 * transparent right card. clearImage and recycle let the adapter release the image from outside.
 */
package com.garviria.renrenex.content.template.view

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import ui.binding.ImageCardsBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.garviria.renrenex.common.model.Size2
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.dpToPxFloat
import io.reactivex.disposables.CompositeDisposable
import resources.ColorRes
import resources.CtaDrawables
import app.templates.TemplateUiModel
import app.image.ShadowTransformation

class TemplateViewHolder(
    private val binding: ImageCardsBinding,
) : RecyclerView.ViewHolder(binding.rootView) {
    /**
     * Replaced after each dispose in resetImage, because a disposed composite would at once
     * dispose anything added to it later.
     */
    private var disposables = CompositeDisposable()

    fun bind(templateModel: TemplateUiModel) {
        binding.imageView.setChecked(templateModel.isHighlighted)
        setAspectRatio(templateModel.templateModel.size)
        // The animated thumbnail wins, and mediumImage is used only when it is null.
        loadThumbnail(
            templateModel.templateModel.getAnimatedThumbnailUrl()
                ?: templateModel.templateModel.mediumImage,
            templateModel.templateModel.isAvailableBySubscription(),
            templateModel.templateModel.hasMultiplePages()
        )
        showVipBadge(templateModel)
    }


    private fun resetImage() {
        disposables.dispose()
        disposables = CompositeDisposable()
        // Clearing cancels the previous request so a late result cannot land on a view rebound to
        // another template.
        Glide.with(binding.imageView).clear(binding.imageView)
    }

    private fun loadThumbnail(
        url: String,
        isAvailableBySubscription: Boolean,
        hasMultiplePages: Boolean
    ) {
        resetImage()
        updateCardStyle(showAsPlaceHolder = true, hasMultiplePages)
        // Kept hidden until a load succeeds, so a failed load never shows it.
        binding.leftCard.visibility = View.INVISIBLE
        // glide
        val request = Glide.with(binding.imageView)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    updateCardStyle(showAsPlaceHolder = false, hasMultiplePages)
                    // Returning false lets Glide go on to update the target as it normally does.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    updateCardStyle(showAsPlaceHolder = false, hasMultiplePages)
                    binding.leftCard.visibility =
                        if (!isAvailableBySubscription) View.INVISIBLE else View.VISIBLE
                    return false
                }
            })
        // Only multi-page templates get the shadow, with a 2 dp radius in black.
        val requestBuilder = if (hasMultiplePages) {
            request.transform(
                ShadowTransformation(
                    shadowRadius = 2.dpToPx(),
                    shadowColor = Color.BLACK
                )
            )
        } else {
            request
        }
        requestBuilder.into(binding.imageView)
    }

    private fun setAspectRatio(size: Size2) {
        val imageView = binding.imageView
        when {
            imageView.layoutParams is ConstraintLayout.LayoutParams -> {
                val params = imageView.layoutParams as ConstraintLayout.LayoutParams
                // A 1080 by 1920 template gives the ratio 1080:1920, which ConstraintLayout uses
                // to size the image.
                params.dimensionRatio = "${size.width}:${size.height}"
                imageView.layoutParams = params
            }

            else -> throw IllegalArgumentException(" cannot be casted to ")
        }
    }

    private fun showVipBadge(templateModel: TemplateUiModel) {
        // Templates not available by subscription skip this, so the badge image is not changed for
        // them.
        if (!templateModel.templateModel.isAvailableBySubscription()) {
            return
        }

        when {
            templateModel.isVipUser -> {
                binding.iconView.setImageResource(CtaDrawables.vipBadgeVipUser)
            }

            else -> {
                binding.iconView.setImageResource(CtaDrawables.vipBadgeNonVipUser)
            }
        }
    }

    private fun updateCardStyle(showAsPlaceHolder: Boolean, hasMultiplePages: Boolean) {
        binding.rightCard.run {
            when {
                // Placeholder or single page keeps 2 dp elevation and the card color; only a
                // loaded multi-page card goes flat and transparent.
                showAsPlaceHolder || !hasMultiplePages -> {
                    cardElevation = 2.dpToPxFloat()
                    setCardBackgroundColor(context.getColor(ColorRes.templateCardBackground))
                }
                else -> {
                    cardElevation = 0f
                    setCardBackgroundColor(Color.TRANSPARENT)
                }
            }
        }
    }

    fun clearImage() {
        // Unlike resetImage this does not create a new composite; the next bind's resetImage
        // replaces it.
        disposables.dispose()
        binding.imageView.setImageDrawable(null)
        Glide.with(binding.imageView).clear(binding.imageView)
    }

    fun recycle() {
        binding.imageView.setImageDrawable(null)
        clearImage()
    }
}
