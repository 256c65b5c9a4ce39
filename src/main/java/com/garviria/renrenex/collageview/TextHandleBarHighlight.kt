/*
 * Draws a rounded-rect fill and border over a text handle bar's handle area while that bar reports
 * itself visible. bindTextHandleBar subscribes to the presenter's handle rectangle and visibility
 * streams, keeping the latest rect and flag as state that draw reads. visibilityChanges tells
 * listeners when a redraw is needed, and both paints take their colors and sizes from resources so
 * draw does no setup.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat

import com.garviria.common.CBRectF
import com.garviria.renrenex.editor.widget.TextHandleBarPresenter
import androidx.core.graphics.withSave

import com.garviria.util.rxutil.subscribeIn
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class TextHandleBarHighlight(context: Context) {
    /**
     * getDimension returns the size already converted to pixels.
     */
    private val cornerRadius: Float = context.resources.getDimension(CollageResIds.cornerRadius)
    private val strokeWidth: Float = context.resources.getDimension(CollageResIds.strokeWidth)
    private val fillPaint = Paint()
    private val strokePaint = Paint()
    /**
     * Stays empty until the first handleRect emission.
     */
    private var rect: CBRectF = CBRectF.EMPTY // text handle bar's handle area
    private var highlightVisible = false // text handle bar's visibility
    private val disposables = CompositeDisposable()
    private lateinit var textHandleBarWidget: TextHandleBarPresenter

    // Emits when the highlight visibility changes, or when its rect changes while visible
    val visibilityChanges = PublishSubject.create<Unit>()

    init {
        fillPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, HighlightColorIds.fill)
        }
        strokePaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = this@TextHandleBarHighlight.strokeWidth
            color = ContextCompat.getColor(context, HighlightColorIds.stroke)
        }
    }

    fun draw(canvas: Canvas) {

        // Nothing is drawn before binding or while hidden.
        if (!highlightVisible) return

        canvas.withSave {
            // Fill goes first so the border is painted on top of it.
            canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, cornerRadius, cornerRadius, fillPaint)
            canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, cornerRadius, cornerRadius, strokePaint)
        }
    }

    fun bindTextHandleBar(textHandleBarWidget: TextHandleBarPresenter) {
        this.textHandleBarWidget = textHandleBarWidget

        // Rect updates emit visibilityChanges while the highlight is visible, so listeners redraw.
        textHandleBarWidget.handleRect
            .subscribeIn(disposables) { newRect ->
                rect = newRect
                // A rect change while hidden needs no redraw; the stored rect is used once
                // visibility turns on.
                if (highlightVisible) visibilityChanges.onNext(Unit)
            }

        textHandleBarWidget.visible
            .subscribeIn(disposables) { isVisible ->
                highlightVisible = isVisible

                // Every visibility emission signals, even when the value repeats.
                visibilityChanges.onNext(Unit)
            }
    }
}
