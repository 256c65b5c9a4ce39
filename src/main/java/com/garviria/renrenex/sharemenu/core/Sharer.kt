/*
 * Defines the base share flow that each share target subclasses. share() checks every collage of
 * the project and builds export params from the results. It runs all exports in parallel and
 * re-emits the sharer with their averaged progress, taking the first file as output once progress
 * reaches 100. Subclasses use the helpers to locate a target activity, then launch the share
 * intent through the activity result helper. That launch fills resultOk, which isCompleted()
 * combines with finished.
 */
package com.garviria.renrenex.sharemenu.core

import share.ActivityResultHelper
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.garviria.renrenex.common.exception.AppNotInstalledException
import com.garviria.renrenex.controller.exporter.ExportParam
import com.garviria.renrenex.editor.util.checkCollageExportable
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.sharemenu.ShareSettings
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.file.FileStore
import com.garviria.util.rxutil.observeMainObservable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import scribe.SavingCollageState
import java.io.File
import java.lang.ref.WeakReference

abstract class Sharer(
    val action: Int,
    val shareSettings: ShareSettings
) {
    companion object {
        private val TAG = Sharer::class.java.simpleName
    }

    var finished: Boolean = false // sharer can be finished but fail: resultOK == false
    var resultOk: Boolean = false
    protected var usesNativeDialog: Boolean = false
    open var outputFile: File? = null

    // share progress
    var exportProgress: Int = 0

    // from builder
    protected var collageRef: WeakReference<Collage>? = null
    // a helper to invoke the intent and get the result
    protected lateinit var activityResultHelper: ActivityResultHelper

    private val exportService: CollageExportService = CollageExportService()
    /**
     * Resolved once, when the sharer is constructed, so a FileStore must already be registered in
     * the ServiceLocator by then.
     */
    private val fileHelper: FileStore = ServiceLocator.get(FileStore::class.java)

    init {
        logDebugWithTag("Sharer created: $action, settings: $shareSettings", TAG)
    }

    protected fun markFinished(finished: Boolean) {
        this.finished = finished
    }

    /**
     * The base version marks the sharer finished at once and emits it a single time. Subclasses
     * may fail before calling super.
     */
    open fun start(): Observable<Sharer> {
        // override to add additional functionality
        finished = true
        return Observable.just(this)
    }

    /**
     * Prepare the collage, do any necessary custom operations before `share()`.
     *
     * Return an observable of sharer so that caller can know "when" this operation finished,
     * and perform some additional actions on it(e.g. updating progress bar).
     *
     * [AppNotInstalledException] would raise if the desired 3rd-party app is not installed,
     * for some implementation where it's required for the 3rd-party app to be installed
     * (e.g. WhatsApp).
     */
    open fun prepare(context: Context): Observable<Sharer> {
        return Observable.just(this)
    }

    /**
     * Export the collages of the share settings, emitting this sharer whenever the
     * export progress changes.
     */
    open fun share(): Observable<Sharer> {
        // The try only catches errors thrown while the chain is assembled, such as reading the
        // project's collages, and returns them as an error stream. Errors raised later travel
        // through the chain itself.
        return try {
            checkCollages(shareSettings.collageProject.collages)
                .map { toExportParams(it) }
                .flatMapObservable { exportCollages(it, exportService) }
                .map { savingStates ->
                    val progress: Int = computeAverageProgressOf(savingStates)
                    logDebugWithTag("Update progress: $progress", TAG)
                    exportProgress = progress

                    // Example: with two exports at 100 and 99, the integer average is 99, so this
                    // block waits until every export has reported 100.
                    if (progress >= 100) {
                        if (shouldLogSavedFiles() && allFilesSaved(savingStates)) {
                            logSavedFiles(savingStates)
                        }
                        if (outputFile == null) {
                            // Only the first collage's file becomes the output, and only if no
                            // subclass has set one. If that state carries no file, outputFile
                            // stays null.
                            outputFile = savingStates[0].file
                        }
                    }

                    this
                }
                .startWith(this)
        } catch (e: Throwable) {
            Observable.error<Sharer>(e)
        }
    }

    private fun checkCollages(collages: List<Collage>): Single<List<Boolean>> {
        val context = ServiceLocator.get(Context::class.java)

        // concatMapEager subscribes to all checks at once but keeps their results in collage
        // order, so the boolean list lines up with the project's collage list.
        return Observable.fromIterable(collages)
            .concatMapEager { it.checkCollageExportable(context).toObservable() }
            .toList()
    }

    private fun toExportParams(isAnimatedList: List<Boolean>): List<ExportParam> {
        return ExportParam.create(shareSettings, isAnimatedList, fileHelper)
    }

    private fun computeAverageProgressOf(savingCollageStates: List<SavingCollageState>): Int {
        return savingCollageStates
            .map { savingCollageState -> savingCollageState.progress }
            .fold(0, ::sumIntegers) / savingCollageStates.size
    }

    private fun sumIntegers(i1: Int, i2: Int) = i1 + i2

    private fun exportCollages(
        exportParams: List<ExportParam>,
        collageExportService: CollageExportService
    ): Observable<List<SavingCollageState>> {
        logDebugWithTag("Start export: $exportParams", TAG)
        // combineLatest emits only after every source has emitted once. Each export therefore
        // starts with an initial state, so a combined list appears right away, and every export is
        // subscribed on the io scheduler so they run concurrently.
        return Observable.combineLatest(
            exportParams.map {
                collageExportService.export(it)
                    .startWith(SavingCollageState.initial())
                    .subscribeOn(Schedulers.io())
            },
            { objects: Array<Any> ->
                objects
                    .mapNotNull { it as? SavingCollageState }
            }
        )
    }

    /**
     * Override this to change the title.
     */
    open fun getShareTitle(): String {
        return ""
    }

    open fun requiresFullSave(): Boolean = false

    open fun isEnabled(): Boolean = true


    // region Helpers
    private fun createShareIntent(info: ActivityInfo?): Intent {
        // Requires outputFile to be set and the collage to still be reachable through the weak
        // reference. Otherwise the non-null assertions throw.
        return fileHelper.createShareIntent(info, outputFile!!)
            .putExtra(
                Intent.EXTRA_SUBJECT,
                collageRef!!.get()!!.caption
            )
    }

    protected fun findActivity(context: Context, packageName: String?): ActivityInfo? {
        // With an empty pattern, no activity name can win early, so this returns the last handler
        // found in the package.
        return findActivityByPattern(context, packageName, "")
    }

    protected fun findActivityByPattern(context: Context, packageName: String?, activityPattern: String): ActivityInfo? {
        return findShareActivity(context, packageName, "image/jpg", activityPattern)
    }

    private fun findShareActivity(context: Context, packageName: String?, type: String, activityPattern: String): ActivityInfo? {
        val packageManager: PackageManager = context.packageManager
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            this.type = type
        }
        // Lists every activity that accepts an ACTION_SEND intent with the given MIME type.
        val resolvedInfoList: List<ResolveInfo> = packageManager.queryIntentActivities(shareIntent, 0)
        var foundActivity: ActivityInfo? = null
        for (resolvedInfo in resolvedInfoList) {
            val activityInfo: ActivityInfo = resolvedInfo.activityInfo
            // The package name is compared case-insensitively. A null package name matches
            // nothing, so the result is null.
            if (activityInfo.packageName.equals(packageName, ignoreCase = true)) {
                // A non-empty pattern that matches the activity name returns that activity at
                // once. Otherwise the loop keeps the latest activity from the package as a
                // fallback.
                if (activityPattern.toRegex().containsMatchIn(activityInfo.name) && activityPattern.isNotEmpty()) {
                    return activityInfo
                }
                foundActivity = activityInfo
            }
        }
        return foundActivity
    }

    protected fun isInstalled(context: Context, packageName: String?): Boolean {
        return findActivity(context, packageName) != null
    }

    private fun allFilesSaved(savingCollageStates: List<SavingCollageState>): Boolean {
        return savingCollageStates.all { it.file != null }
    }

    private fun logSavedFiles(savingCollageStates: List<SavingCollageState>) {
        savingCollageStates.mapNotNull { it.file }
            .forEach { logSavedFile(it) }
        logDebugWithTag("All file saved, file count: ${savingCollageStates.size}", TAG)
    }

    private fun logSavedFile(file: File) {
        logDebugWithTag("savedFile: ${fileHelper.toCacheFile(file).absolutePath}", TAG)
    }

    protected fun createShareObservable(sharer: Sharer, info: ActivityInfo?): Observable<Sharer> {
        // Builds the intent lazily at subscription and starts it for a result, using the action as
        // the request code. The result is then mapped back to the sharer.
        return Observable.fromCallable { createShareIntent(info) }
            .observeMainObservable()
            .flatMap { intent -> activityResultHelper.startForResult(intent, action) }
            .filter {
                // resultOk is set from every result seen, before the request-code filter. Both OK
                // and CANCELED count as true.
                resultOk = it.resultCode == Activity.RESULT_OK || it.resultCode == Activity.RESULT_CANCELED

                it.requestCode == action
            }
            .map { sharer }
    }

    /**
     * True only when the flow has finished and the result check passed. finished alone may be true
     * after a failed share.
     */
    fun isCompleted() = finished && resultOk

    open fun shouldLogSavedFiles() = false
    // endregion

    protected open fun decodeBitmap(file: File?): Bitmap {
        requireNotNull(file) { "Input file should not be null" }
        // use closes the stream even if decoding throws.
        return file.inputStream().use { BitmapFactory.decodeStream(it) }
    }

    class Builder(private val mAction: Int, private val shareSettings: ShareSettings) {
        private var collageRef: WeakReference<Collage>? = null
        private lateinit var activityResultHelper: ActivityResultHelper

        fun withCollage(collage: Collage): Builder {
            this.collageRef = WeakReference(collage)
            return this
        }

        fun withActivityResultHelper(activityResultHelper: ActivityResultHelper): Builder {
            this.activityResultHelper = activityResultHelper
            return this
        }

        /**
         * Maps each action code to its sharer subclass and throws for unknown codes.
         * withActivityResultHelper must be called before build, or reading the lateinit field
         * throws.
         */
        fun build(): Sharer {
            val share = when (mAction) {
                100 -> DirectShareAction(mAction, shareSettings)
                101 -> RenreNexShareAction(mAction, shareSettings)
                103 -> InstagramSharer(mAction, shareSettings)
                104 -> FacebookSharer(mAction, shareSettings)
                105 -> MessengerSharer(mAction, shareSettings)
                109 -> FileShareAction(mAction, shareSettings)
                110 -> WhatsAppSharer(mAction, shareSettings)
                111 -> GmailSharer(mAction, shareSettings)
                112 -> PrintShareAction(mAction, shareSettings)
                else -> throw IllegalArgumentException("Unknown action")
            }
            share.collageRef = collageRef
            share.activityResultHelper = activityResultHelper
            return share
        }
    }
}
