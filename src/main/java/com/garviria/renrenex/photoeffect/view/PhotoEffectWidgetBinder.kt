/*
 * Connects the effect panel view model's streams to the preview image and two buttons, and feeds
 * press and reset-click events back into its relays. bind collects every subscription in one
 * CompositeDisposable. clearSubscriptions clears it without disposing it, so bind can be called
 * again afterwards. Calling bind twice without clearing in between would double every
 * subscription.
 */
package com.garviria.renrenex.photoeffect.view

import android.view.View
import app.click.setDebouncedOnClickListener
import com.garviria.renrenex.photoeffect.GPUPhotoEffectImage
import com.garviria.renrenex.photoeffect.domain.EffectPanelViewModel
import com.garviria.util.android.ext.setPressedListener
import com.garviria.util.rxutil.observeMainObservable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

internal class PhotoEffectWidgetBinder(
    private val widget: EffectPanelViewModel,
    private val image: GPUPhotoEffectImage,
    private val previewLayout: View,
    private val btnReset: View,
    private val btnShowOriginalImage: View,
    private val isBtnResetVisibility: Boolean
) {
    private val disposables = CompositeDisposable()

    fun bind() {
        // Unlike the next two streams, this one is not switched to the main thread with
        // observeMainObservable.
        widget.enabledState
            .subscribe { image.setEffectVisible(it) }
            .addTo(disposables)

        widget.effectPanelState.observeMainObservable()
            .subscribe { btnShowOriginalImage.visibility = if (it) View.VISIBLE else View.GONE }
            .addTo(disposables)

        // The constructor flag only sets the starting visibility; each resultStream emission
        // replaces it.
        btnReset.visibility = if (isBtnResetVisibility) View.VISIBLE else View.GONE
        widget.resultStream.observeMainObservable()
            .subscribe { btnReset.visibility = if (it) View.VISIBLE else View.GONE }
            .addTo(disposables)

        previewLayout.setPressedListener { widget.pressedSubject.accept(it) }
        btnShowOriginalImage.setPressedListener { widget.pressedSubject.accept(it) }
        // The button is hidden right away, without waiting for resultStream to emit.
        btnReset.setDebouncedOnClickListener {
            widget.dismissSubject.accept(Unit)
            btnReset.visibility = View.GONE
        }
    }

    fun clearSubscriptions() {
        disposables.clear()
    }
}
