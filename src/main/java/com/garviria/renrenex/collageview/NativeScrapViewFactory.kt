/*
 * Turns a scrap widget into its native view. Slideshow widgets get a SlideshowScrapView wrapped
 * around a background view, video widgets get a PlaybackVideoScrapView wrapped around an editor
 * view, and any other widget type yields null. Both inner views come from one WidgetViewFactory
 * built from the same constructor arguments. Both outer views also share the render scheduler, the
 * resource manager and one layout helper.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import com.garviria.renrenex.collageview.native_.NativeScrapView
import com.garviria.renrenex.collageview.native_.PlaybackVideoScrapView
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.SlideshowScrapWidget
import com.garviria.renrenex.editor.widget.VideoScrapWidget
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.util.ServiceLocator
import io.reactivex.Scheduler

internal class NativeScrapViewFactory(
        private val context: Context,
        private val collageView: CollageView?,
        private val resourcerManager: ResourcerManager,
        private val renderScheduler: Scheduler,
        private val renderMode: RenderMode
) {

    /**
     * Built once per factory, so every view this factory creates takes its inner view from the
     * same binder.
     */
    private val pinWidgetBinder: WidgetViewFactory = WidgetViewFactory(
            context, collageView, resourcerManager, renderScheduler, renderMode
    )

    /**
     * Resolved by type from the ServiceLocator once, when the factory is constructed, not on each
     * call.
     */
    private val layoutHelper: TransparentTealHighlightResource = ServiceLocator.get()

    fun createWidgetView(widget: ScrapWidget): NativeScrapView? {
        // Only the slideshow view receives renderMode, and callers must handle null for
        // unsupported widgets.
        return when (widget) {
            is SlideshowScrapWidget -> SlideshowScrapView(
                    context,
                    pinWidgetBinder.createBackgroundView(widget),
                    widget,
                    renderScheduler,
                    resourcerManager,
                    renderMode,
                    layoutHelper
            )
            is VideoScrapWidget -> PlaybackVideoScrapView(
                    context,
                    pinWidgetBinder.createEditorView(widget),
                    widget,
                    renderScheduler,
                    resourcerManager,
                    layoutHelper
            )
            else -> null
        }
    }
}
