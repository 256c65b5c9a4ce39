/*
 * Binds one sticker bundle to its grid cell: thumbnail, up to four preview images, CTA button,
 * title and featured overlay. Each bind first resets the holder and drops earlier click
 * subscriptions, then subscribes throttled clicks on the cell and on the button, both reporting to
 * the same clickListener. unbind repeats the reset, so subscriptions and image loads are released
 * when the cell is unbound.
 */
package com.garviria.renrenex.content.store.view.list.stickerbundle

import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import app.store.BundleUiModel
import com.garviria.renrenex.image.elrodor.ResourcerManager
import ui.bundle.bindCtaButton
import app.store.CtaStatus
import resources.LayoutIds
import java.util.concurrent.TimeUnit

abstract class StickerBundleItemModel : EpoxyModelWithHolder<StickerBundleItemHolder>() {

    var clickListener: View.OnClickListener? = null
    /**
     * The JVM setter is renamed, which leaves the name setBundleUIModel free for another method;
     * the property must be assigned before bind or it throws.
     */
    @set:JvmName("assignBundleUIModel")
    lateinit var bundleUIModel: BundleUiModel
    @set:JvmName("assignResourcerManager")
    lateinit var resourcerManager: ResourcerManager
    var label: String? = null
    private val clickDisposables = CompositeDisposable()

    val isBundleOwned: Boolean
        get() = bundleUIModel.ctaStatus == CtaStatus.Owned || bundleUIModel.ctaStatus == CtaStatus.Installed

    override fun bind(holder: StickerBundleItemHolder) {
        holder.recycle()
        clickDisposables.clear()
        holder.bindThumbnail(bundleUIModel.description)
        // Four matches the number of square preview views in the holder.
        holder.bindImages(bundleUIModel.itemThumbnailUrls.take(4))

        // throttleFirst passes the first click and drops others within the next 500 ms; rootView
        // is non-null only after bindView, so this throws on an unbound holder.
        RxView.clicks(holder.rootView!!)
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                clickListener?.onClick(holder.rootView)
            }.also { clickDisposables.add(it) }

        holder.button?.also { button ->
            button.bindCtaButton(bundleUIModel)
            RxView.clicks(button)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    clickListener?.onClick(button)
                }.also { clickDisposables.add(it) }
        }

        holder.titleView?.text = bundleUIModel.subtitle

        holder.overlayView?.visibility =
            if (bundleUIModel.isFeatured) View.VISIBLE else View.GONE
    }

    override fun createNewHolder(): StickerBundleItemHolder {
        return StickerBundleItemHolder(resourcerManager)
    }

    override fun unbind(holder: StickerBundleItemHolder) {
        holder.recycle()
        clickDisposables.clear()
        super.unbind(holder)
    }

    override fun getDefaultLayout(): Int {
        return LayoutIds.stickerBundleItem
    }
}
