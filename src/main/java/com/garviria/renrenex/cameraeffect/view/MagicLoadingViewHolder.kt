/*
 * Keeps the most recently created MagicLoadingView so it can be hidden later. createView builds a
 * new view, gives it the lifecycle scope and skip-button text, and records it for release.
 */
package com.garviria.renrenex.cameraeffect.view

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.garviria.renrenex.cameraeffect.R
import com.garviria.widget.view.MagicLoadingView

internal class MagicLoadingViewHolder {

    private var view: MagicLoadingView? = null

    fun createView(context: Context, lifeCycleScope: LifecycleCoroutineScope): MagicLoadingView {
        return MagicLoadingView(context).apply {
            setLifecycleScope(lifeCycleScope)
            setSkipButtonText(R.string.camera_effect_skip)
            view = this
        }
    }

    fun release() {
        // Does nothing before createView has run. The reference is never cleared, so later calls
        // hide the same view again.
        view?.hide()
    }
}
