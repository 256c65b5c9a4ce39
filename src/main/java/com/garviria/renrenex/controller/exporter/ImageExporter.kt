package com.garviria.renrenex.controller.exporter

import android.graphics.Bitmap
import com.garviria.renrenex.collageview.capture.CaptureCollageService
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import io.reactivex.subjects.CompletableSubject
import java.io.File
import java.io.FileOutputStream

/**
 * Saves a page as a JPEG: renders the collage at the output size, waiting for every scrap, adds
 * the watermark when asked, and writes the file.
 */
class ImageExporter(
    params: ExportParam,
    listener: ExportProgressListener
) : BaseExporter(params, listener) {

    override fun export(): File {
        val collage = source.collage
        val completion = CompletableSubject.create()
        try {
            settings.onProgress(0)
            val imageLoader = ElroDor.forCompletable(completion)
                .withBackupPath(collage.id.toString())
                .withFallbackPcAssetEnabled(true)
            val widgetFactory = ServiceLocator.get<ScrapWidgetFactoryImpl>(collage.id.toString())
            val capture = CaptureCollageService(AppHolder.appContext, imageLoader, widgetFactory, RenderMode.Export)
            // Rendered from a copy: the renderer lays the collage out again, and the copy shown
            // on screen must not see that from this thread.
            val rendered = capture
                .generateThumbnail(
                    collage.copy(),
                    source.outputWidth,
                    source.outputHeight,
                    CaptureCollageService.Timeout.Unlimited
                )
                .blockingGet()
            settings.onProgress(80)

            val output = if (source.shouldAddWatermark) applyOverlay(rendered) else rendered
            FileOutputStream(source.outputFile).use { stream ->
                output.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)
            }
            settings.onProgress(100)
            return source.outputFile
        } finally {
            completion.onComplete()
        }
    }

    private companion object {
        const val JPEG_QUALITY = 95
    }
}
