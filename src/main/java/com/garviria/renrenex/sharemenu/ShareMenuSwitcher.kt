/*
 * Picks the share-menu implementation for a project and forwards each ShareMenuView call to it.
 * setCollage uses the carousel when count is above 1 and the single preview otherwise, and makes
 * the matching container visible. Until setCollage has run there is no delegate. During that time
 * actions are ignored, isPlaying returns false and each observe method returns an empty
 * Observable. Callers must therefore subscribe after setCollage to receive events.
 */
package com.garviria.renrenex.sharemenu

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.garviria.renrenex.model.collage.CollageGroup
import app.binding.ShareMenuBinding
import io.reactivex.Observable

class ShareMenuSwitcher(
    private val binding: ShareMenuBinding,
    private val activity: FragmentActivity
) : ShareMenuView
{
    // Null until setCollage runs. Each later call replaces it with a new instance.
    private var delegate: ShareMenuView? = null

    override fun observePageIndex(): Observable<Int> {
        // Observable.empty completes at once, so a subscription made before setCollage never sees
        // events from the delegate set later.
        return delegate?.observePageIndex() ?: Observable.empty<Int>()
    }

    override fun observePlaybackFinished(): Observable<out Any> {
        return if(delegate == null)
             Observable.empty()
        else
            delegate!!.observePlaybackFinished()
    }

    override fun isPlaying(): Boolean {
        return delegate?.isPlaying() ?: false
    }

    override fun setCollage(collageProject: CollageGroup) {

        // A count of 1 or less, including 0, takes the single-preview path.
        if (collageProject.count > 1) {
            // Each branch only makes its own container visible. The other container keeps whatever
            // visibility the layout gave it.
            binding.carouselContainer.visibility = View.VISIBLE
            val carouselView = CarouselShareView(binding, activity)
            carouselView.setCollage(collageProject)
            delegate = carouselView }
        else {
            binding.collageView.visibility = View.VISIBLE
            val previewPresenter = SharePreviewPresenter(binding, activity)
            previewPresenter.setCollage(collageProject)
            delegate = previewPresenter }
        }

    override fun release() {
        delegate?.release()

    }

    override fun observeEditClicks(): Observable<out Any> {
        return delegate?.observeEditClicks() ?: Observable.empty()

    }

    override fun observeWatermarkClicks(): Observable<out Any> {
        return delegate?.observeWatermarkClicks() ?: Observable.empty()

    }

    override fun setEditButtonVisible(show: Boolean) {
        delegate?.setEditButtonVisible(show)

    }

    override fun setWatermarkVisible(show: Boolean) {
        delegate?.setWatermarkVisible(show)

    }

    override fun observeCloseClicks(): Observable<out Any> {
        return delegate?.observeCloseClicks() ?: Observable.empty()

    }

    override fun onPause() {
        delegate?.onPause()

    }

    override fun onResume() {
        delegate?.onResume()

    }

}
