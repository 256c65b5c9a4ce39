/*
 * Keeps a native scrap view in step with its ScrapWidget by subscribing to the widget's streams
 * and applying each emission to the view. bind() starts three subscriptions (layout, animations,
 * alpha), and each one goes into the view's own disposable bag, so the view controls how long they
 * live. Layout and animation updates are observed on renderScheduler before they touch the view.
 */
package com.garviria.renrenex.collageview.native_

import com.garviria.common.CBPointF
import android.view.View
import animation.InstantAnimation
import animation.ScrapMoveToAnimation
import com.garviria.renrenex.collageview.CollageLayoutParams
import com.garviria.renrenex.collageview.ScrapViewAnimator
import com.garviria.renrenex.editor.widget.ScrapWidget
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo

internal class NativeScrapRenderer(
        private val view: View,
        private val scrapWidget: ScrapWidget,
        private val renderScheduler: Scheduler
) {

    /**
     * Throws ClassCastException when the renderer is built if the view is not a NativeScrapView.
     */
    private val nativeView = (view as NativeScrapView)

    private val disposableBag = nativeView.disposableBag

    private val viewRenderer = ScrapViewAnimator(view)

    fun bind() {
        bindLayout()
        bindAnimations()
        bindAlpha()
    }

    private fun bindAnimations() {
        // ScrapMoveToAnimation values never reach the animator. InstantAnimation cancels any
        // running animation and redraws, and every other value is played.
        scrapWidget.animationStateSubject.hide()
                .filter { it !is ScrapMoveToAnimation }
                .observeOn(renderScheduler)
                .subscribe { animation ->
                    if (animation == InstantAnimation) {
                        viewRenderer.cancelAnimation()
                        view.invalidate()
                    } else {
                        viewRenderer.play(animation!!)
                    }
                }
                .addTo(disposableBag)
    }

    private fun bindAlpha() {
        // There is no observeOn here, so alpha is set on whichever thread the subject emits on.
        // Index 4 gives half opacity, and any other index gives full opacity.
        scrapWidget.selectedIndexSubject.hide()
                .subscribe { selectedIndex ->
                    view.alpha = if (selectedIndex == 4) 0.5f else 1f
                }
                .addTo(disposableBag)
    }

    private fun bindLayout() {
        // Emits nothing until both relays have emitted, and distinctUntilChanged drops repeated
        // size/positioning pairs.
        Observables.combineLatest(
                scrapWidget.sizeRelay,
                scrapWidget.positioningRelay)
                .distinctUntilChanged()
                .observeOn(renderScheduler)
                .subscribe { (scrapFrameSize, scrapFramePositioning) ->
                    val finalWidth = scrapFrameSize.times(scrapFramePositioning.scale)
                    // point is the centre, so subtracting half the scaled size gives the top-left
                    // corner. For size 100x60, scale 2 and point (300,200), the scrap is 200x120
                    // at (200,140).
                    val finalPosition = scrapFramePositioning.point
                            .minus(scrapFrameSize.times(scrapFramePositioning.scale).div(2f).let { CBPointF(it.width, it.height) })

                    val layoutParams = view.layoutParams as? CollageLayoutParams
                            ?: throw IllegalArgumentException(" cannot be casted to ")

                    // toInt truncates the fractional parts of the scaled size and position.
                    layoutParams.setGridWidth(finalWidth.width.toInt())
                    layoutParams.setGridHeight(finalWidth.height.toInt())
                    layoutParams.setGridX(finalPosition.x.toInt())
                    layoutParams.setGridY(finalPosition.y.toInt())

                    // Assigning the params back makes the view request a new layout.
                    view.layoutParams = layoutParams
                    view.z = scrapFramePositioning.z.toFloat()
                    view.rotation = scrapFramePositioning.rotateInDegree
                }
                .addTo(disposableBag)
    }
}
