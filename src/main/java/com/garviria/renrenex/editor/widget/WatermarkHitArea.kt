/*
 * Keeps a watermark touch rectangle in the collage's bottom-right corner, recomputed on each size
 * emitted after start. Hits count only while watermarkVisible is true.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class WatermarkHitArea(
    private val collageSizeObservable: Observable<CBSize>,
    defaultUnlockWatermark : Boolean

) : ShapeIndexes {
    companion object {

    }
    val watermarkUnlocked = ValueSubject<Boolean>(defaultUnlockWatermark)

    val watermarkVisible = ValueSubject<Boolean>(false)

    /**
     * Width-to-height ratio, applied only when the next size arrives.
     */
    var scale = 1.0f

    private var lastCollageSize = CBSize(0,0)

    private var watermarkRect = CBRectF.EMPTY

    private val disposables = CompositeDisposable()

    override fun containsPoint(x: Float, y: Float): Boolean {

        if (!watermarkVisible.value) return false

        return watermarkRect.contains(x, y)
    }

    override fun start() {

        // The hit area sits in the bottom-right corner of the collage.
        collageSizeObservable
            .subscribe {
                lastCollageSize = it
                // For example, a 900×1200 collage at scale 1.5 gives width 297, height 198, rect
                // (603, 1002)-(900, 1200).
                val width = lastCollageSize.width * 0.33f
                val height = width / scale
                watermarkRect = CBRectF(
                    lastCollageSize.width - width, lastCollageSize.height - height,
                    lastCollageSize.width.toFloat(), lastCollageSize.height.toFloat()
                )
            }.addTo(disposables)
    }

    override fun stop() {
        // A disposed CompositeDisposable stays disposed, so a later start does not track sizes.
        disposables.dispose()
    }

}
