/*
 * Waits for a save result from the save controller and pairs it with the formatted disk size of
 * the current collage's folder. For a Saved or NoNeedToSave result it emits the editor's refresh
 * signal, and it stops the flow for every result. Subscriptions are collected in disposables.
 */
package com.garviria.renrenex.editor.manipulator.flow

import android.content.Context
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.CollageSaveController
import com.garviria.renrenex.editor.widget.SaveDialogResult
import com.garviria.util.ServiceLocator
import com.garviria.util.config.AppConstants
import com.garviria.util.file.FileUtils
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import io.reactivex.rxkotlin.addTo
import app.util.tryOrNull
import java.io.File

/**
 * SaveFolderSizeFlow measures the collage folder size once a save result arrives and emits the
 * refresh signal when the collage was saved.
 */
internal class SaveFolderSizeFlow(
    drasaLorWidget: DrasaLorWidget,
    collageSaveWidget: CollageSaveController
) : CollageFlowManipulator(drasaLorWidget, collageSaveWidget) {

    override fun onEnter() {
        // The size is computed inside map, so it is measured once for each emitted result;
        // subscribe then destructures the pair into result and size.
        saveWidget.result
            .map { saveResult ->
                saveResult to computeFolderSize(editorWidget.collage.id)
            }
            .subscribeIoObserveMainSingle()
            .subscribe { (result, size) ->
                onFolderSizeSaved(result, size)
            }
            .addTo(disposables)
    }

    private fun onFolderSizeSaved(
        result: SaveDialogResult,
        collageFolderSize: String
    ) {
        when (result) {
            SaveDialogResult.Saved, SaveDialogResult.NoNeedToSave -> {
                editorWidget.refreshSignal.onNext(Unit)
            }
            else -> {
            }
        }
        // Runs for every result, so the flow also ends for results that emit no refresh.
        stop()
    }

    private fun computeFolderSize(collageId: Long): String {
        // When the block yields null, the size falls back to the string "-1.0" instead of a
        // formatted value.
        return tryOrNull {
            val context = ServiceLocator.get(Context::class.java)
            // getExternalFilesDir can return null when shared storage is unavailable; checkNotNull
            // then throws IllegalStateException with this message.
            val externalDir = kotlin.checkNotNull(context.getExternalFilesDir(null)) {
                "failed to get external folder"
            }
            val folder = File(externalDir, AppConstants.picturesPath)
            // The measured path is externalDir/picturesPath/<collageId>; for example, collage 42
            // maps to a folder named "42".
            val folderSize = FileUtils.sizeOf(File(folder, "$collageId"))
            FileUtils.formatSize(folderSize, 2)
        } ?: "-1.0"
    }
}
