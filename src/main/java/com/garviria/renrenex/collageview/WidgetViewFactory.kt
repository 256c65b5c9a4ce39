/*
 * Chooses the renderer or view for each scrap widget type. createViewForWidget is the entry point:
 * it handles slideshow and video widgets itself and passes every other widget to bindNativeView.
 * bindNativeView matches known widget types directly and returns null for slideshow and video
 * widgets. Any other type falls back to viewFactories and throws if that map has no entry for the
 * widget's exact class. Each product shares the same collage view, resource manager, render
 * scheduler and render mode.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.DoodleScrapWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.SlideshowScrapWidget
import com.garviria.renrenex.editor.widget.StickerWidget
import com.garviria.renrenex.editor.widget.TextScrapWidget
import com.garviria.renrenex.editor.widget.VideoScrapWidget
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.util.ServiceLocator
import io.reactivex.Observable
import io.reactivex.Scheduler
import kotlin.reflect.KClass

internal class WidgetViewFactory(
        private val context: Context,
        private val collageView: CollageView?,
        private val resourcerManager: ResourcerManager,
        private val renderScheduler: Scheduler,
        private val renderMode: RenderMode
) : NativeViewBinder() {

    private val applicationContext = context.applicationContext
    /**
     * Fallback binders keyed by exact runtime class; this class only reads from it.
     */
    private val viewFactories = mutableMapOf<KClass<out ScrapWidget>, NativeViewBinder>()
    /**
     * Screen density, passed only to text renderers.
     */
    private val densityDpi = context.resources.displayMetrics.densityDpi

    private fun createViewByClass(
            widget: ScrapWidget,
            nativeViewScaleObservable: Observable<Float>
    ): ScrapView<out ScrapWidget>? {
        // The lookup uses the exact runtime class, so a subclass of a registered type finds no
        // binder.
        return viewFactories[widget.javaClass.kotlin]?.bindNativeView(
                widget,
                nativeViewScaleObservable
        )
    }

    private fun createLayerView(
            widget: ImageScrapWidget,
            nativeViewScaleObservable: Observable<Float>
    ): ImageScrapView {

        // The resource object's type is inferred from the constructor parameter passed to
        // ServiceLocator.get.
        return ImageScrapView(
                applicationContext!!,
                widget,
                nativeViewScaleObservable,
                collageView,
                renderScheduler = renderScheduler,
                resourcerManager = resourcerManager,
                resource = ServiceLocator.get(),
                renderMode = renderMode
        )
    }

    private fun createStickerView(
            widget: StickerWidget,
            nativeViewScaleObservable: Observable<Float>
    ): ScrapRenderer {
        return ScrapRenderer(
                applicationContext!!,
                widget,
                nativeViewScaleObservable,
                collageView,
                renderScheduler = renderScheduler,
                resourcerManager = resourcerManager,
                renderMode = renderMode
        )
    }

    private fun createVideoView(
        widget: VideoScrapWidget,
        nativeViewScaleObservable: Observable<Float>
    ): VideoScrapView {
        return VideoScrapView(
                applicationContext,
                widget,
                nativeViewScaleObservable,
                collageView,
                renderScheduler = renderScheduler,
                resourcerManager = resourcerManager,
                resource = ServiceLocator.get(),
                renderMode = renderMode
        )
    }

    /**
     * Branches are tried from top to bottom, and a widget that matches several checks gets the
     * first one. Slideshow and video widgets return null here, so callers that need views for them
     * must go through createViewForWidget.
     */
    override fun bindNativeView(
            widget: ScrapWidget,
            nativeViewScaleObservable: Observable<Float>
    ): ScrapView<out ScrapWidget>? {
        return when (widget) {
            is TextScrapWidget -> TextScrapRenderer(
                    widget,
                    collageView,
                    renderScheduler,
                    resourcerManager = resourcerManager,
                    screenDensityDpi = densityDpi,
                    renderMode = renderMode
            )
            is DoodleScrapWidget -> SketchScrapView(widget, collageView, renderScheduler)
            is SlideshowScrapWidget -> null
            is VideoScrapWidget -> null
            is StickerWidget -> {
                createStickerView(widget, nativeViewScaleObservable)
            }
            is ImageScrapWidget -> createLayerView(widget, nativeViewScaleObservable)
            else -> {
                createViewByClass(
                        widget,
                        nativeViewScaleObservable
                ) ?: throw IllegalStateException("Illegal type for widget $widget")
            }
        }
    }

    /**
     * Builds a slideshow renderer from the full context rather than the application context.
     */
    fun createBackgroundView(widget: SlideshowScrapWidget): SlideshowScrapRenderer {
        return SlideshowScrapRenderer(context, widget, resourcerManager, renderScheduler)
    }

    /**
     * Builds an image renderer for a video widget.
     */
    fun createEditorView(widget: VideoScrapWidget): ImageScrapRenderer {
        return ImageScrapRenderer(widget, resourcerManager, renderScheduler, renderMode)
    }

    /**
     * Routes slideshow and video widgets before bindNativeView, which would return null for them.
     */
    fun createViewForWidget(
            widget: ScrapWidget,
            nativeViewScaleObservable: Observable<Float>
    ): ScrapView<out ScrapWidget>? {
        return when (widget) {
            is SlideshowScrapWidget -> createBackgroundView(widget)
            is VideoScrapWidget -> createVideoView(widget, nativeViewScaleObservable)
            else -> bindNativeView(widget, nativeViewScaleObservable)
        }
    }
}
