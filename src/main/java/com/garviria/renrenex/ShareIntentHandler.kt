/*
 * Turns images shared into the app through SEND or SEND_MULTIPLE intents into a new collage and
 * opens it in the editor. onCreate accepts only a fresh launch with one of those actions.
 * collectSharedUris gathers up to 50 stream URIs and requests storage permissions.
 * createCollageFromUris then imports an empty collage, loads each URI through loadSharedImage into
 * the collage's cache folder, fills the collage with the images that loaded, saves it and builds
 * an editor intent. openDrasaLor starts home and editor as one task stack and finishes this
 * activity.
 */
package com.garviria.renrenex

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.app.TaskStackBuilder
import app.storage.StoragePermissionActivity
import collage.EditorFlow
import collage2.CollageIdFormatter
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.editor.util.createCollage
import com.garviria.renrenex.editor.util.fillCollageWithPhotos
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeActivity
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.garviria.util.android.ext.ActivityUtils
import com.garviria.util.isNotNullOrEmpty
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import logging.EventLogger
import permission.PermissionHelper as StoragePermissions
import io.reactivex.Single
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import pl.droidsonroids.gif.GifDrawable
import com.tbruyelle.rxpermissions2.RxPermissions as PermissionRequester

class ShareIntentHandler : StoragePermissionActivity() {

    /**
     * These dependencies are looked up from ServiceLocator in property initializers, so they must
     * be registered before Android constructs the activity.
     */
    private val analyticsTracker = ServiceLocator.get(AnalyticsEvents::class.java)
    private val exceptionReporter: EventLogger = ServiceLocator.get(EventLogger::class.java)
    private val schedulers = ServiceLocator.get(SchedulerProvider::class.java)
    private val cacheFiles = ServiceLocator.get(ImageFileHelper::class.java)
    private val editorRouter = ServiceLocator.get(EditorProtocol::class.java)
    /**
     * Returns false; the storage permissions are requested explicitly in collectSharedUris once
     * the URIs are known.
     */
    override fun needsStoragePermission() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val action = intent.action

        // A non-null savedInstanceState means the activity is being recreated, and handling the
        // intent again would import a second collage, so it just finishes.
        if (savedInstanceState == null && (Intent.ACTION_SEND == action || Intent.ACTION_SEND_MULTIPLE == action)) {
            collectSharedUris(action)
        } else {
            this.finish()
        }
    }

    @SuppressLint("CheckResult")
    private fun collectSharedUris(action: String?) {
        val imageUris = ArrayList<Uri>()

        if (Intent.ACTION_SEND_MULTIPLE == action) {
            val uris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
            // A missing or empty list finishes silently, with no toast.
            if (uris == null || uris.isEmpty()) {
                finish()
                return
            }

            // Only the first 50 shared photos are taken
            for (i in uris.indices) {
                // With 60 shared URIs, indices 0 to 49 are added, the toast is shown once at index
                // 50, and the loop stops with 50 URIs.
                if (i >= 50) {
                    val msg = getString(R.string.the_maximum_number_of_photos, 50)
                    ActivityUtils.showShortToast(this, msg)
                    break
                }

                imageUris.add(uris[i])
            }
        } else if (Intent.ACTION_SEND == action) {
            val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            if (uri == null) {
                finish()
                return
            }
            imageUris.add(uri)
        }

        // The permission request emits a single combined result, which is true only if every
        // requested permission is granted.
        PermissionRequester(this).request(*StoragePermissions.getPermissions(false))
            .subscribe { isGranted ->
                if (isGranted) {
                    createCollageFromUris(imageUris)
                } else {
                    showToast(getString(R.string.error_loading_images))
                    finish()
                }
            }
    }

    @SuppressLint("CheckResult")
    private fun createCollageFromUris(imageUris: List<Uri>) {
        // The new collage is sized to the screen's width and height.
        val displaySize = AppHolder.displayInfo.screenSize
        val collage = createCollage(displaySize.width, displaySize.height)

        val repository = ServiceLocator.get(CollageRepository2::class.java)

        // The imported project supplies the id used to name the cache files, so the import must
        // finish before any image is loaded.
        val singleEditor: Single<Intent> = repository.importCollages(listOf(collage))
            .flatMap { collageProject ->
                val elroDorManager = ElroDor.newResourcerManager()
                    .withFallbackPcAssetEnabled(true)

                // Each load subscribes on the io scheduler and turns its errors into an empty
                // ImageInfo, so a single bad URI never fails the zip.
                val loadObservables = imageUris.map {
                    loadSharedImage(elroDorManager, it, collageProject.id)
                }

                // Only one collage was imported, so the project's first collage is the one to
                // fill.
                val collage = collageProject.collages[0]
                Single.zip(
                    loadObservables
                ) { loadedImages ->
                    loadedImages.asList()
                        .filterIsInstance(ImageInfo::class.java)
                        .filter { it.thumbnailImageUrl.isNotNullOrEmpty() && it.width != 0 && it.height != 0 }
                        .let {
                            // Placeholders with an empty URL or a zero size are dropped before
                            // filling; with three URIs where one fails, two photos fill the
                            // collage.
                            fillCollageWithPhotos(it, collage)
                        }
                    return@zip collage
                }
            }
            .flatMap { repository.saveCollage(it) }
            .map {
                editorRouter.buildIntent(this, it, EditorFlow.INTENT.label)
            }


        // Errors anywhere in the chain are only passed to exceptionReporter.
        singleEditor
            .subscribeIoObserveMainSingle()
            .subscribe(
                { openDrasaLor(it) },
                { exceptionReporter.sendException(it) }
            )
    }

    private fun loadSharedImage(
        resourcerManager: ResourcerManager,
        uri: Uri,
        collageId: Long
    ): Single<ImageInfo> {
        return resourcerManager
            .load(uri.toString(), DisplaySize.LARGE)
            .single()
            .map { image ->
                val collageIdStr = CollageIdFormatter.formatCollageId(collageId)
                // ByteHolder data is treated as raw GIF bytes and written to disk unchanged, while
                // BitmapHolder data is compressed to PNG.
                val extensionName = if (image is ByteHolder) "gif" else "png"
                val file = cacheFiles.createUniqueFile(collageIdStr, extensionName)
                // Creates the cache directory if it is missing, so that FileOutputStream can open
                // the file.
                file.parentFile?.mkdirs()

                val localUri = UriScheme.FILE.buildUri(file.absolutePath)
                if (image is ByteHolder) {
                    // The GIF is decoded only to read its intrinsic size, and the drawable is
                    // recycled once the ImageInfo is built, which frees its native memory.
                    val gifDrawable = GifDrawable(image.data)
                    val fileOutputStream = FileOutputStream(file)
                    BufferedOutputStream(fileOutputStream).use {
                        it.write(image.data)
                    }
                    ImageInfo(localUri, gifDrawable.intrinsicWidth, gifDrawable.intrinsicHeight).also {
                        gifDrawable.recycle()
                    }
                } else if (image is BitmapHolder) {
                    val temFileOut = FileOutputStream(file)
                    val buffered = BufferedOutputStream(temFileOut)
                    buffered.use {
                        // PNG is lossless, so the quality value of 90 has no effect.
                        image.data.compress(Bitmap.CompressFormat.PNG, 90, it)
                    }
                    ImageInfo(localUri, image.data.width, image.data.height)
                } else {
                    // Any other holder type yields the same empty placeholder as a failed load,
                    // and the filter in createCollageFromUris removes it.
                    ImageInfo("", 0, 0)
                }
            }
            .onErrorReturn { emptyImageOnError(it) }
            .subscribeOn(schedulers.ioScheduler)
    }

    /**
     * The error is discarded; the zero-sized result is what marks the image for removal.
     */
    private fun emptyImageOnError(error: Throwable) = ImageInfo("", 0, 0)

    private fun openDrasaLor(intentEditor: Intent) {
        // Sets fixed tracking parameters for this share entry before the editor starts.
        RecipeTracker.setCommonParams(
            "intent", "freestyle", "", "null", "false", "false",
        )

        val intentHome = Intent(this@ShareIntentHandler, HomeActivity::class.java)
        // The stack is the home activity's parents, then home, then the editor, so pressing back
        // from the editor lands on home and not on the sharing app.
        TaskStackBuilder.create(this)
            .addParentStack(HomeActivity::class.java)
            .addNextIntent(intentHome)
            .addNextIntent(intentEditor)
            .startActivities()

        // Finishing removes this transparent entry point from the new task.
        finish()
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
