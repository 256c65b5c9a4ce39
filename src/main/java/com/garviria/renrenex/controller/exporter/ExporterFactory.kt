package com.garviria.renrenex.controller.exporter

import com.garviria.util.android.AppHolder

/**
 * Picks the exporter of a page: the video compositor for a video, the image exporter otherwise.
 */
object ExporterFactory {

    @JvmStatic
    fun createExporter(param: ExportParam, listener: ExportProgressListener): BaseExporter =
        if (param.isVideo) {
            VideoCompositor(param, listener, AppHolder.appContext)
        } else {
            ImageExporter(param, listener)
        }
}
