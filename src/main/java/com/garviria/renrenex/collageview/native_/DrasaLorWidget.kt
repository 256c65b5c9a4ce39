/*
 * Wraps a scrap's view in a FrameLayout and draws a border, a shadow and a highlight around it,
 * driven by the bit set held in drawFlag. Once attached, Rx subscriptions on the scrap's style,
 * index, selection and enabled state compute new flags, and applyDrawFlag turns them into padding
 * and layout insets. onMeasure then grows the view by that padding, onSizeChanged derives the
 * three drawing rects, and dispatchDraw paints on top of the children. loadBorder must finish
 * preparing borderPaint before the border flag for that style is applied.
 */
package com.garviria.renrenex.collageview.native_

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.garviria.common.CBRect
import com.garviria.renrenex.collageview.CollageLayoutParams
import com.garviria.renrenex.collageview.ScrapBorderResource
import com.garviria.renrenex.collageview.ScrapView
import com.garviria.renrenex.collageview.TransparentTealHighlightResource
import com.garviria.renrenex.editor.widget.ParentScrap
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.editor.widget.VideoScrapWidget
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.scrap.BorderModel
import com.garviria.renrenex.util.toBitmap
import com.garviria.renrenex.util.toCBRect
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.childViews
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.observeMainObservable

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo

import kotlin.math.roundToInt

/**
 * The collage view for each scrap widget, decorated by a highlight,
 * a border and a shadow.
 */
abstract class DrasaLorWidget(
        context: Context,
        override val scrapWidget: ParentScrap,
        protected val renderScheduler: Scheduler,
        private val resourcerManager: ResourcerManager,
        private val highlightResource: TransparentTealHighlightResource
    ): FrameLayout(context), NativeScrapView {

	init {
		// applyDrawFlag throws unless the layout params stay a CollageLayoutParams, so anything
		// replacing them must keep that type.
		layoutParams = CollageLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
	}

	/**
	 * Declared before borderPaint, whose initializer reads borderWidth and so resolves this lazy
	 * while the object is being constructed.
	 */
	private val scrapBorderResource: ScrapBorderResource by lazy {
		ServiceLocator.get(ScrapBorderResource::class.java)
	}
	override val disposableBag = CompositeDisposable()
	override val scrapId = scrapWidget.scrapId

	private var drawFlag = 0

	/**
	 * Bound in onAttach after both subscriptions are set up.
	 */
	private val borderLoader = NativeScrapRenderer(this, scrapWidget, renderScheduler)

	// Reuse the RectF instance to avoid memory allocation
	private val contentRect = RectF()
	/**
	 * Inset by half the highlight width, so the highlight stroke, centred on this outline, stays
	 * inside the view.
	 */
	private val strokeRect = RectF()
	/**
	 * Always the whole view, from (0,0) to (w,h); the highlight fill is drawn over it.
	 */
	private val fullRect = RectF()

	private val fillPaint = Paint().apply {
		style = Paint.Style.FILL
		color = highlightResource.fillColor
	}

	private val borderPaint = Paint().apply {
		style = Paint.Style.STROKE
		strokeWidth = scrapBorderResource.borderWidth.toFloat()
	}
	private val highlightPaint = Paint().apply {
		style = Paint.Style.STROKE
		strokeWidth = highlightResource.borderWidth
		color = highlightResource.borderColor
	}

	abstract override val scrapView: ScrapView<*>

	/**
	 * Should be true if the view should do custom layout
	 */
	private fun hasDecoration(): Boolean {
		return hasVisibleFrame() || hasHighlight()
	}

	private fun hasVisibleFrame(): Boolean {
		// Any set bit counts, highlight alone included, but a scrap that has an index never shows
		// a frame.
		return drawFlag != 0 && !scrapWidget.hasScrapIndex()
	}

	private fun hasHighlight(): Boolean {
		return Flags.hasFlag(drawFlag, flagHighlight)
	}

	private fun applyDrawFlag(newDrawFlag: Int) {
		// The padding is rebuilt from scratch on every call, so the result depends only on the new
		// flags, not on the previous ones.
		drawFlag = newDrawFlag

		if (newDrawFlag == 0) {
			setPadding(0, 0, 0, 0)

			// Reset
			if(layoutParams !is CollageLayoutParams) throw IllegalArgumentException(" cannot be casted to ")
			(layoutParams as CollageLayoutParams).setInsets(CBRect.NullRect)
			// Assigning the params back to themselves makes the view request a new layout, so the
			// changed insets take effect.
			layoutParams = layoutParams
		} else {
            // Offsetting an all-zero Rect adds the same amount to every side. For example, border
            // 4 plus highlight 2 gives padding of 6 on each edge.
            val paddingRect = Rect()
			if (Flags.hasFlag(drawFlag, flagBorder)) {
			    paddingRect.offset(scrapBorderResource.borderWidth, scrapBorderResource.borderWidth)
			}

			if (Flags.hasFlag(drawFlag, flagHighlight)) {
                paddingRect.offset(highlightResource.borderWidth.toInt(), highlightResource.borderWidth.toInt())
			} else if (Flags.hasFlag(drawFlag, flagShadow)) {
                val shadowInset = scrapBorderResource.shadowInset
                paddingRect.left += shadowInset.left
                paddingRect.top += shadowInset.top
                paddingRect.right += shadowInset.right
                paddingRect.bottom += shadowInset.bottom
			}

			setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom)
			if(layoutParams !is CollageLayoutParams) throw IllegalArgumentException(" cannot be casted to ")
			(layoutParams as CollageLayoutParams).setInsets(paddingRect.toCBRect())
			layoutParams = layoutParams
		}
	}

	private fun Bitmap.scaleBitmap(): Bitmap {
		// The texture is forced to a square of 100 dp, ignoring its aspect ratio. At density 2.0
		// that is 200 × 200 px.
		val width = 100 * resources.displayMetrics.density
		val height = width
		return Bitmap.createScaledBitmap(this, width.roundToInt(), height.roundToInt(), true)
	}

	private fun subscribeStyles() {
		val scrap = scrapWidget
		// Any other scrap type yields an empty stream, and combineLatest then completes without
		// emitting, so its border and shadow flags are never set.
		val style = when (scrap) {
			is VideoScrapWidget -> scrap.scrapSubject.observe()
			is ImageScrapWidget -> scrap.sceneSubjectValue.observe()
			else -> Observable.empty()
		}

		// Highlight state 4 means the scrap is highlighted
		val highlightState = scrapWidget.selectedIndexSubject.asObservable().map { it == 4 }

		// While the scrap is highlighted or has an index other than -1, the default border model
		// replaces its own style.
		Observable.combineLatest(
				style,
				scrap.scrapIndexSubject.observe(), highlightState,
				Function3 {borderStyle: BorderModel , scrapIndex: Int, isHighlighted: Boolean ->
					if(isHighlighted || scrapIndex != -1) BorderModel.DEFAULT
					else borderStyle }
		)
			.distinctUntilChanged()
			.switchMap { style ->
				loadBorder(style).andThen(Observable.just(style))
			}
            .observeMainObservable()
			.subscribe { borderStyle ->
				val newDrawFlag = Flags.withFlag(drawFlag, flagBorder, borderStyle.isBorderEnabled)
				// Only the border and shadow bits change, so a highlight bit already set by
				// subscribeHighlight is kept.
				val newDrawFlag2 = Flags.withFlag(newDrawFlag, flagShadow, borderStyle.isShadowEnabled)

				applyDrawFlag(newDrawFlag2)
			}
			.addTo(disposableBag)
	}

	private fun subscribeHighlight() {
		// Sets or clears only the highlight bit, on the main thread.
		scrapWidget.enabledSubject.observe()
				.observeMainObservable()
				.subscribe { enabled ->
					applyDrawFlag(Flags.withFlag(drawFlag, flagHighlight, enabled))
				}
				.addTo(disposableBag)
	}

	private fun loadBorder(style: BorderModel): Completable {
		val textureUrl = style.textureUrl
		if (textureUrl != null) {
			// Only the first loaded result is used. If it cannot become a bitmap, borderPaint
			// keeps its previous settings and the completable still completes.
			return resourcerManager.load(textureUrl, DisplaySize.LARGE)
					.single()
					.map { Opt(it.toBitmap()?.scaleBitmap()) }
					.doOnSuccess { optBitmap ->
						val bitmap = optBitmap.getOrNull() ?: return@doOnSuccess
						borderPaint.apply {
							// The repeating bitmap shader supplies the stroke's pixels.
							color = Color.BLACK
							shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
						}
					}
					.ignoreElement()
		} else {
			// Runs when subscribed, clearing any earlier texture shader so the plain colour shows.
			return Completable.fromAction {
				borderPaint.apply {
					shader = null
					color = style.color
				}
			}
		}
	}

    /**
     * Both subscriptions are created on each attach and added to disposableBag.
     */
    override fun onAttach() {
        subscribeHighlight()
        subscribeStyles()
		borderLoader.bind()
        super.onAttach()
    }

    override fun onDetach() {
        super.onDetach()
    }

	override fun dispatchDraw(canvas: Canvas) {
		// Children are drawn first, so the border, shadow and highlight appear on top of the
		// content.
		super.dispatchDraw(canvas)
		if (hasVisibleFrame()) {
			if (Flags.hasFlag(drawFlag, flagBorder)) {
				canvas.drawRect(contentRect, borderPaint)
			}

			if (Flags.hasFlag(drawFlag, flagShadow) && !Flags.hasFlag(drawFlag, flagHighlight)) {
				// The drawable's bounds were set in onSizeChanged.
				scrapBorderResource.shadowDrawable.draw(canvas)
			}
		}

		if (hasHighlight() && Flags.hasFlag(drawFlag, flagHighlight)) {
			// Fill first, then the rounded stroke over its edge.
			canvas.drawRoundRect(fullRect, highlightResource.cornerRadius, highlightResource.cornerRadius, fillPaint)
			canvas.drawRoundRect(strokeRect, highlightResource.cornerRadius, highlightResource.cornerRadius, highlightPaint)
		}
	}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without decoration, or without children, the normal FrameLayout measurement applies.
        if (hasDecoration() && childCount > 0) {
            val maxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            val maxHeight = View.MeasureSpec.getSize(heightMeasureSpec)

            childViews().forEach {

                // Each child gets the spec's size exactly, whatever the spec mode.
                it.measure(
                    View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY))
            }

            // The view grows by its padding. A 300 × 200 spec with 6 px padding on each side
            // measures 312 × 212.
            setMeasuredDimension(maxWidth + paddingStart + paddingEnd,
                maxHeight + paddingTop + paddingBottom)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // All three rects restart from the full bounds on every size change.
        fullRect.set(0f, 0f, w.toFloat(), h.toFloat())
        contentRect.set(fullRect)
        strokeRect.set(fullRect)

	    // Deal with highlight.
	    if (hasHighlight()) {
		    // To make sure the thick stroke
		    // won't be clipped by the bounding rect
            val borderWidth = highlightResource.borderWidth
		    strokeRect.inset(borderWidth / 2, borderWidth / 2)
		    // contentRect starts inside the highlight ring.
		    contentRect.inset(borderWidth, borderWidth)
	    }

        // Deal with border.
        if (hasVisibleFrame()) {
	        // Deal with shadow.
	        if (Flags.hasFlag(drawFlag, flagShadow)) {
                val shadowInset = scrapBorderResource.shadowInset
		        if (!hasHighlight()) {
			        // The shadow fills the area left after the highlight inset, and the content
			        // then shrinks by the shadow insets on each side.
			        scrapBorderResource.shadowDrawable.bounds = Rect(
                                contentRect.left.toInt(), contentRect.top.toInt(), contentRect.right.toInt(), contentRect.bottom.toInt())
			        contentRect.left += shadowInset.left
			        contentRect.top += shadowInset.top
			        contentRect.right -= shadowInset.right
			        contentRect.bottom -= shadowInset.bottom
		        }
	        }

            if (Flags.hasFlag(drawFlag, flagBorder)) {
                // To make sure the thick stroke
                // won't be clipped by the bounding rect
                val borderWidth = scrapBorderResource.borderWidth.toFloat()
                // Inset by half the border width, so the centred stroke's outer edge meets the
                // edge of the padding. On a 312 px view with highlight 2 and border 4, the content
                // runs from 4 to 308 and the stroke covers 2 to 6.
                contentRect.inset(borderWidth / 2, borderWidth / 2)
            }
        }
    }

    abstract fun setLoading(loading: Boolean)

	private object Flags {
		fun withFlag(flags: Int, flag: Int, withFlag: Boolean): Int {
			// A zero flag clears every bit instead of leaving the flags unchanged.
			if (flag == 0) return 0
			return if (withFlag) flags.or(flag) else flags.and(flag.inv())
		}

		fun hasFlag(flags: Int, flag: Int): Boolean {
			// True only when every bit of flag is set.
			return flags.and(flag) == flag
		}

	}

	private companion object {
		/**
		 * Separate bits: highlight is bit 0, border is bit 1 and shadow is bit 2, so they combine
		 * freely.
		 */
		const val flagBorder = 0b10
		const val flagHighlight = 0b1
		const val flagShadow = 0b100
	}
}
