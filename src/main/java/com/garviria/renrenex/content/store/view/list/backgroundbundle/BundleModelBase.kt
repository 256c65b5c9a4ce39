/*
 * Base Epoxy model for a bundle card. bind clears and reloads up to five thumbnails, shows the
 * bundle subtitle and binds the call-to-action button. It routes throttled clicks on the card and
 * on that button to one clickListener, passing the view that was clicked. bundleUIModel and
 * resourcerManager must be assigned before the holder is created and bound. The click
 * subscriptions live in a CompositeDisposable that bind refills and unbind clears.
 */
package com.garviria.renrenex.content.store.view.list.backgroundbundle

import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder
import app.layout.LayoutIds
import app.store.BundleUiModel
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.widget.view.cta.CBCTAButton
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import ui.bundle.bindCtaButton
import java.util.concurrent.TimeUnit
import kotlin.math.min

abstract class BundleModelBase : EpoxyModelWithHolder<BundleHolder>() {
    /**
     * The setter is exposed to the JVM as assignBundleUIModel instead of setBundleUIModel.
     */
    @set:JvmName("assignBundleUIModel")
    lateinit var bundleUIModel: BundleUiModel
    var clickListener: View.OnClickListener? = null

    @set:JvmName("assignResourcerManager")
    lateinit var resourcerManager: ResourcerManager

    var label: String? = null

    private val clickDisposables = CompositeDisposable()

    private fun handleItemClick(holder: BundleHolder) {
        clickListener?.onClick(holder.rootView)
    }

    private fun handleCtaClick(ctaButton: CBCTAButton) {
        clickListener?.onClick(ctaButton)
    }

    override fun bind(holder: BundleHolder) {
        // Cleared first because loadImages leaves extra views alone: a recycled holder that showed
        // five thumbnails would otherwise keep two stale ones for a bundle with three.
        holder.clearImages()

        // Capped at five, the number of thumbnail views in the holder.
        val thumbnailCount = min(5, bundleUIModel.itemThumbnailUrls.size)
        holder.loadImages(bundleUIModel.itemThumbnailUrls.take(thumbnailCount))

        // Throws a NullPointerException if the holder has not gone through bindView.
        val itemView = holder.rootView!!

        // Dropping the previous subscriptions first keeps a rebind from stacking a second click
        // handler on the same views.
        clickDisposables.clear()
        // throttleFirst passes the first click and ignores the rest within the next 500 ms, so a
        // double tap triggers one callback.
        clickDisposables.add(RxView.clicks(itemView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { handleItemClick(holder) })

        val ctaButton = holder.ctaButton
        ctaButton?.let {
            it.bindCtaButton(bundleUIModel)
            // Here the listener receives the button itself, while card clicks pass the root view,
            // so the listener can tell the two apart by the view.
            clickDisposables.add(RxView.clicks(it)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _ -> handleCtaClick(it) })
        }

        holder.titleView?.text = bundleUIModel.subtitle
    }

    override fun createNewHolder(): BundleHolder = BundleHolder(resourcerManager)

    override fun unbind(holder: BundleHolder) {
        holder.clearImages()
        clickDisposables.clear()
        super.unbind(holder)
    }

    override fun getDefaultLayout(): Int {
        return LayoutIds.BUNDLE_ITEM
    }
}
