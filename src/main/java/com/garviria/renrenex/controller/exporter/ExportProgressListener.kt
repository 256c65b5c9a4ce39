package com.garviria.renrenex.controller.exporter

/**
 * Receives the export progress, 0 to 100.
 */
fun interface ExportProgressListener {
    fun onProgress(progress: Int)
}
