/*
 * Runs one collage export as an Observable. The exporter reports progress through a listener, and
 * each value is emitted as a progress state. The resulting file is then emitted as a done state,
 * and the stream completes.
 */
package com.garviria.renrenex.sharemenu.core

import com.garviria.renrenex.controller.exporter.ExportParam
import com.garviria.renrenex.controller.exporter.ExportProgressListener
import com.garviria.renrenex.controller.exporter.ExporterFactory
import com.garviria.util.debug.recordException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import scribe.SavingCollageState

class CollageExportService {

     fun export(exportParam: ExportParam): Observable<SavingCollageState> {
        // Observable.create defers the work until subscription, so each subscriber starts its own
        // export on the subscribing thread.
        return Observable.create<SavingCollageState> { emitter -> exportCollage(exportParam, emitter) }
    }

    private fun exportCollage(
        exportParam: ExportParam,
        emitter: ObservableEmitter<SavingCollageState>
    ) {
        // Failures from creating or running the exporter land here. An InterruptedException just
        // completes the stream with no done state, and any other error is recorded, then passed to
        // onError.
        runCatching {
            val listener: ExportProgressListener = ExportProgressListener { progress -> emitProgress(emitter, progress) }
            val exporter = ExporterFactory.createExporter(exportParam, listener)
            val file = exporter.export()
            emitter.onNext(SavingCollageState.done(file))
            emitter.onComplete()
        }.onFailure { error ->
            when (error) {
                is InterruptedException -> emitter.onComplete()
                else -> {
                    recordException(error)
                    emitter.onError(error)
                }
            }
        }
    }

    private fun emitProgress(emitter: ObservableEmitter<SavingCollageState>, progress: Int) {
        emitter.onNext(SavingCollageState.progress(progress))
    }

}
