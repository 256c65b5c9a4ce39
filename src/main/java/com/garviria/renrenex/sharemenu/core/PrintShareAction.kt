/*
 * Prints the saved output bitmap through the AndroidX PrintHelper, scaled to fit the page. prepare
 * wraps the print job in an Observable, which emits this action with resultOk set once PrintHelper
 * reports the job done. usesNativeDialog is set at construction.
 */
package com.garviria.renrenex.sharemenu.core

import android.content.Context
import androidx.print.PrintHelper
import com.garviria.renrenex.sharemenu.ShareSettings
import com.garviria.util.rxutil.subscribeIoObserveMainObservable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class PrintShareAction(action: Int, shareSettings: ShareSettings) : Sharer(action, shareSettings) {

    init {
        usesNativeDialog = true
    }

    /**
     * Exceptions thrown inside the create block reach subscribers as onError through the emitter.
     * This catch only covers building the chain itself.
     */
    override fun prepare(context: Context): Observable<Sharer> = try {
        Observable.create<Sharer> { emitter ->
            startPrint(context, this, emitter)
        }.subscribeIoObserveMainObservable()
    } catch (err: Throwable) {
        Observable.error<Sharer>(err)
    }


    private fun startPrint(context: Context, action: PrintShareAction, emitter: ObservableEmitter<Sharer>) {
        PrintHelper(context).apply {
            setScaleMode(PrintHelper.SCALE_MODE_FIT)
            printBitmap(
                    "Android native print", decodeBitmap(action.outputFile)
            ) { onPrintDone(action, emitter) }
        }
    }

    private fun onPrintDone(action: PrintShareAction, emitter: ObservableEmitter<Sharer>) {
        action.resultOk = true
        emitter.onNext(action)
    }
}
