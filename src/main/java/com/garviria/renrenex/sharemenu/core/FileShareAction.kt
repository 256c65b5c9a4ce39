/*
 * Shares the saved output file through a system share intent and emits this action once the
 * matching activity result comes back. prepare builds the intent off the main thread and launches
 * it with the request code `action`. It keeps only results carrying that code, then sets resultOk.
 * The action is marked finished at construction and reports itself disabled.
 */
package com.garviria.renrenex.sharemenu.core

import android.content.Context
import android.content.Intent
import com.garviria.renrenex.sharemenu.ShareSettings
import com.garviria.util.ServiceLocator
import com.garviria.util.file.FileStore
import com.garviria.util.rxutil.subscribeIoObserveMainObservable
import io.reactivex.Observable
import java.io.FileNotFoundException

class FileShareAction(action: Int, shareSettings: ShareSettings?) : Sharer(action, shareSettings!!) {

    override fun isEnabled(): Boolean = false

    init {
        finished = true
    }

    override fun prepare(context: Context): Observable<Sharer> {
        val fileStore: FileStore = ServiceLocator.getQualified(FileStore::class.java)
        return try {
            // With no output file, the FileNotFoundException is caught below and returned as an
            // error Observable rather than thrown to the caller.
            outputFile ?: throw FileNotFoundException()
            Observable.fromCallable { buildShareIntent(fileStore, this) }
                    .subscribeIoObserveMainObservable()
                    .flatMap { activityResultHelper.startForResult(it, action) }
                    .filter { it.requestCode == action }
                    .map {
                        resultOk = true
                        this
                    }
        } catch (err: FileNotFoundException) {
            Observable.error<Sharer>(err)
        }
    }

    private fun buildShareIntent(fileStore: FileStore, action: FileShareAction): Intent {
        val uri = action.outputFile!!
        val shareIntent = fileStore.createShareIntent(null, uri)
        action.collageRef!!.get()!!.apply {
            caption?.let { caption ->
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, caption)
            }
        }
        return shareIntent
    }
}
