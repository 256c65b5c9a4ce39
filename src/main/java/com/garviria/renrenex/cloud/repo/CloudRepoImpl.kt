/*
 * Uploads local images and collage data to cloud storage and reads, lists and deletes collage
 * backups through a Retrofit API, using credentials from the authorizer. An asset upload runs
 * uploadAssetInternal, then fetchAssets, which reports existing assets and upload URLs. Next,
 * writeAssetToCache saves the image to a temp file, doPutFile PUTs it with progress through the
 * upload OkHttp client, the temp file is deleted, and fetchAssetInfo registers the asset with its
 * width and height. The per-call cachedAsset variable carries the written file and its size from
 * the write step to the cleanup and registration steps. Calls that need an account fail with
 * NotLoggedInError when there are no credentials.
 */
package com.garviria.renrenex.cloud.repo

import android.content.Context
import android.graphics.Bitmap
import app.cloud.BackupCollage
import app.cloud.CachedAsset
import app.cloud.CloudCollageId
import app.cloud.CollageInfo
import app.util.splitOnDelimiter
import app.upload.AssetUrls
import com.bumptech.glide.Glide
import com.garviria.common.CBSize
import com.garviria.renrenex.api.model.UploadedAsset
import com.garviria.renrenex.cloud.repo.CloudStorageErrors.AlreadyUploadedError
import com.garviria.renrenex.cloud.repo.CloudStorageErrors.InvalidAssetForUpload
import com.garviria.renrenex.cloud.repo.CloudStorageErrors.NotLoggedInError
import com.garviria.renrenex.cloud.repo.CloudStorageErrors.UploadUrlNotGeneratedError
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.image.elrodor.source.ImageSources
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.util.PlatformInfo
import com.garviria.renrenex.util.model.Authorizer
import com.garviria.util.file.MediaType
import http.ProgressRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleSource
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class CloudRepoImpl(
  private val context: Context,
  private val uploadOkHttpClient: OkHttpClient,
  retrofit: Retrofit,
  private val pcAuthorizer: Authorizer,
  private val imageFileHelper: ImageFileHelper
) : CloudStorageRepository {

  /**
   * Built once per repository from the given Retrofit instance and shared by every API call below.
   */
  private val api: CloudStorageApi = retrofit.create(CloudStorageApi::class.java)

  /**
   * Recomputed on each access; every temp upload file goes in this folder.
   */
  private val multipartCacheDir: File
    get() {
      return File(context.externalCacheDir, "multipart_upload")
    }

  /**
   * Keeps the files whose extension contains the image's suffix and decodes the one with the most
   * bytes. Example: for "tile.png" with a.png (10 KB), b.png (40 KB) and c.jpg, b.png is chosen.
   * Glide's submit().get() blocks the calling thread until decoding ends.
   */
  private fun loadLargestBitmap(parentFolder: String, imageFileName: String): BitmapHolder {
    val suffix = imageFileName.substringAfterLast(".")
    // If the folder cannot be listed, the null result makes filter throw, and the caller's
    // recoverCatching then falls back to imageFileHelper.
    val files = File(parentFolder).listFiles()
    val targetFiles = files.filter { file -> file.extension.contains(suffix)}
    val largestTargetFile = targetFiles.maxByOrNull { file -> file.length() }
    val bitmap = Glide.with(context)
      .asBitmap()
      .load(largestTargetFile)
      .submit()
      .get()
    return BitmapHolder(bitmap)
  }

  /**
   * Bundle URLs resolve to a folder on disk, asset URLs go through the starter background source,
   * and any other scheme throws. Any failure in these branches falls back to imageFileHelper with
   * cachePath; if that fails too, getOrThrow rethrows the fallback's error.
   */
  private fun loadImageFromSource(sourceUrl: String, cachePath: String): BitmapHolder {
    return runCatching {
      val sourceType = UriScheme.schemeOf(sourceUrl)
      when (sourceType) {
        UriScheme.BUNDLED,
        UriScheme.BUNDLE -> {
          val bundleUrl = sourceType.removePrefix(sourceUrl)
          val tempDirPath = ImageSources.DownloadedBackground.getBundlePath(context, bundleUrl)
          val withoutFileHeader = UriScheme.FILE.removePrefix(tempDirPath)

          val (imageDirPath, imageName) = withoutFileHeader.splitOnDelimiter("/")
          // Example: "/x/foo" becomes "/x/foo.bundle", while "/x/foo.bundle" is kept as it is.
          val tempImageDir = if (!imageDirPath!!.endsWith(".bundle")) {imageDirPath + ".bundle"} else imageDirPath

          loadLargestBitmap(tempImageDir, imageName!!)
        }
        UriScheme.ASSETS -> {
          val source = ImageSources.StarterBackground.getImageSource()
          // A new random key on each call, so no two loads share a cache key.
          val cacheKey = UUID.randomUUID().toString()
          // If the source returns another holder type, this cast throws and the fallback below
          // runs.
          source.loadImage(cacheKey, sourceUrl, DisplaySize.UnsetDisplaySize) as BitmapHolder
        }
        else ->
          throw IllegalArgumentException("This is not a tile image sourceUrl: $sourceUrl")
      }
    }.recoverCatching {
      // Fall back to the image file helper when the source cannot be read directly
      imageFileHelper.loadImage(sourceUrl, cachePath, DisplaySize.UnsetDisplaySize) as BitmapHolder
    }.getOrThrow()
  }

  private fun putFile(
    file: File,
    mime: String,
    uploadUrl: String,
    progressListener: ((Float) -> Unit)?
  ): Completable {
    // Nothing is sent until subscription; the PUT then runs on the subscribing thread.
    return Completable.create { emitter -> doPutFile(file, mime, uploadUrl, progressListener, emitter) }
  }

  /**
   * Executes synchronously; an exception from execute escapes the create lambda and RxJava
   * delivers it as an error. Any status outside 2xx becomes an error.
   */
  private fun doPutFile(file: File, mime: String, uploadUrl: String, progressListener: ((Float) -> Unit)?, emitter: CompletableEmitter) {
    val requestBody = ProgressRequestBody(
      file,
      mime.toMediaType(),
      object : ProgressRequestBody.ProgressListener {
        override fun onProgress(progress: Float) {
          progressListener?.invoke(progress)
        }
      })

    val putRequest = Request.Builder()
      .put(requestBody)
      .url(uploadUrl)
      .build()

    // Execute our upload
    val result = uploadOkHttpClient.newCall(putRequest).execute()
    // Closing releases the connection; the status code stays readable afterwards, so the check
    // below still works.
    result.close()
    if (result.isSuccessful) {
      emitter.onComplete()
    } else {
      emitter.onError(RuntimeException("TODO - capture error"))
    }
  }

  /**
   * first() throws on an empty list, which map turns into an error of the returned Single.
   */
  private fun fetchAssetInfo(assetName: String, provenance: String, width: Int, height: Int): Single<UploadedAsset> {
    return api.createAsset(assetName, provenance, width, height)
      .map { asset -> asset.list.first() }
  }

  private fun uploadAssetInternal(
    assetUrl: String,
    isThumbnail: Boolean,
    cbImageLoader: (String) -> DataHolder<*>,
    progressListener: ((Float) -> Unit)?
  ): Single<UploadedAsset> {
    // Only local assets can be uploaded; anything else fails before any request is made.
    if (!AssetUrls.isLocalAsset(assetUrl)) {
      return Single.error(InvalidAssetForUpload(assetUrl))
    }

    // Thumbnails get a random name, so the already-uploaded check below never matches them; other
    // assets are named by their URL.
    val provenance = if (isThumbnail) "collage/original" else "collage/scrap_source"
    val assetName = if (isThumbnail) UUID.randomUUID().toString() else assetUrl

    // Set once the temp file is written, then read by doFinally for cleanup and by the deferred
    // registration for width and height. If writing fails, it stays null and cleanup is skipped.
    var cachedAsset: CachedAsset? = null

    return api.fetchAssets(listOf(assetName), isThumbnail, provenance)
      .flatMap { response ->
        val fileExists: Boolean = response.existingAssets.any { assetInfo -> assetInfo.name == assetName }
        if (!isThumbnail && fileExists) {
          // This asset has already been uploaded
          Single.error(AlreadyUploadedError(assetName))
        } else {
          // try to create the asset
          val uploadUrl = response.uploadUrlMap[assetName]
          if (uploadUrl == null) {
            return@flatMap Single.error(UploadUrlNotGeneratedError(assetName))
          }

          // doFinally deletes the temp file whether the PUT succeeds, fails or is disposed. The
          // registration is wrapped in a SingleSource so cachedAsset is read only after the PUT
          // has completed.
          createUploadSource(cbImageLoader, assetUrl)
            .flatMapCompletable { cached -> cachedAsset = cached; putFile(cached.cacheFile, cached.mime, uploadUrl, progressListener) }
            .doFinally { cachedAsset?.cacheFile?.delete() }
            .andThen(SingleSource<UploadedAsset> { observer ->
              fetchAssetInfo(assetName, provenance, cachedAsset!!.width, cachedAsset!!.height).subscribe(observer)
            })
        }
      }
  }

  /**
   * A null collageId creates a new backup and a non-null one updates that backup; the result is
   * the collage id the server returns.
   */
  private fun uploadCollageStruct(
    collageStruct: String,
    thumbnailId: String,
    revision: Long,
    collageId: String?
  ): Single<CloudCollageId> {
    // Credentials are checked before the body is built, so a logged-out call makes no request.
    val credentials = pcAuthorizer.getCredentials() ?: return Single.error(NotLoggedInError)

    val struct = collageStruct.toByteArray()
    // The JSON text is sent as a multipart file part named "collage_struct".
    val multipart = MultipartBody.Part.createFormData("collage_struct", "collage_struct", struct.toRequestBody("application/json".toMediaTypeOrNull()))
    return api.createOrUpdateCollageBackup(credentials, multipart, thumbnailId, revision, collageId)
      .map { response ->
        CloudCollageId(response.collage.id)
      }
  }

  private fun createUploadSource(cbImageLoader: (String) -> DataHolder<*>, assetUrl: String): Single<CachedAsset> {
    // Deferred like putFile; loading and writing happen on subscription, and exceptions thrown
    // inside become errors.
    return Single.create { emitter -> writeAssetToCache(cbImageLoader, assetUrl, emitter) }
  }

  /**
   * Bitmaps are written as PNG with their real size; byte data is written unchanged as GIF. The
   * random file name keeps concurrent uploads from overwriting each other.
   */
  private fun writeAssetToCache(cbImageLoader: (String) -> DataHolder<*>, assetUrl: String, emitter: SingleEmitter<CachedAsset>) {
    val resource = cbImageLoader.invoke(assetUrl)
    val fileName = UUID.randomUUID().toString()
    val multipartDir = multipartCacheDir
    // Returns false when the folder already exists; the result is ignored, and the folder only has
    // to exist before writing.
    multipartDir.mkdirs()
    // Left uninitialized for unsupported resources, so building the asset fails
    lateinit var file: File
    lateinit var mime: String
    var width: Int
    var height: Int

    if (resource is BitmapHolder) {
      mime = MediaType.Png.mimeType
      file = File(multipartDir, "$fileName.png")

      BufferedOutputStream(FileOutputStream(file)).use { outStream ->
        resource.data.compress(Bitmap.CompressFormat.PNG, 100, outStream)
      }

      val bitmap = resource.data
      width = bitmap.width
      height = bitmap.height
    } else if (resource is ByteHolder) {
      mime = MediaType.Gif.mimeType
      file = File(multipartDir, "$fileName.gif")

      BufferedOutputStream(FileOutputStream(file)).use { outStream ->
        outStream.write(resource.data)
      }
      // GIF dimensions are not read from the data; every GIF is registered as 400 by 400.
      width = 400
      height = 400
    } else {
      width = 400
      height = 400
    }
    emitter.onSuccess(CachedAsset(file, mime, width, height))
  }

  /**
   * Resolves to whatever the backup-limit endpoint returns; nothing is counted here.
   */
  override fun count(): Single<Int> {
    val credentials = pcAuthorizer.getCredentials() ?: return Single.error(NotLoggedInError)
    return api.getCollageBackupLimit(credentials)
  }

  override fun getCollage(cloudCollageId: String): Single<CollageInfo> {
    val credentials = pcAuthorizer.getCredentials() ?: return Single.error(NotLoggedInError)
    return api.getCollageBackup(credentials, cloudCollageId)
      .map { collageLink -> collageLink.collage }
  }

  override fun deleteBackup(collageId: String): Completable {
    val credentials = pcAuthorizer.getCredentials() ?: return Completable.error(NotLoggedInError)
    return api.deleteCollageBackup(credentials, collageId)
  }

  override fun listCollages(): Single<List<BackupCollage>> {
    val credentials = pcAuthorizer.getCredentials() ?: return Single.error(NotLoggedInError)
    return api.listCollageBackups(credentials)
      .map { result ->
        result.collages.data.map { item ->
          val sizeList = item.size
          // Example: [800, 600] gives 800 by 600, while null or [800] gives 100 by 100.
          val size: CBSize = if (sizeList != null && sizeList.size == 2) {
            CBSize(sizeList[0], sizeList[1])
          } else {
            CBSize(100, 100)
          }

          BackupCollage(CloudCollageId(item.id), item.revision, item.imageOriginal, size)
        }
      }
  }

  /**
   * Always uploaded as a non-thumbnail, so a tile already present fails with AlreadyUploadedError.
   * backupFolderPath is used only as the fallback cache path.
   */
  override fun uploadBackgroundTile(assetUrl: String, backupFolderPath: String, progressListener: ((Float) -> Unit)?): Single<UploadedAsset> {
    return uploadAssetInternal(
      assetUrl = assetUrl,
      isThumbnail = false,
      cbImageLoader = { loadImageFromSource(assetUrl, backupFolderPath) },
      progressListener = progressListener
    )
  }

  override fun uploadAsset(
    resourcerManager: ResourcerManager,
    assetUrl: String,
    isThumbnail: Boolean,
    progressListener: ((Float) -> Unit)?
  ): Single<UploadedAsset> {
    // The loader blocks until the image is ready; it runs inside writeAssetToCache on the
    // subscribing thread.
    return uploadAssetInternal(
      assetUrl,
      isThumbnail,
      cbImageLoader = { url ->
        resourcerManager.load(url, defaultImageOptions)
          .blockingImage()
      },
      progressListener
    )
  }

  /**
   * Synchronous: throws instead of returning an error stream. Both the login state and the
   * credentials must be present.
   */
  override fun resolveAssetUrl(assetUrl: String): String {
    val credentials = pcAuthorizer.getCredentials()
    if (!pcAuthorizer.isLoggedIn() || credentials == null) {
      throw NotLoggedInError
    }
    return AssetUrls.resolveUploadUrl(assetUrl, credentials, PlatformInfo.getDeviceInfo())
  }

  override fun saveCollage(collageId: String, collageStruct: String, thumbnailId: String, revision: Long): Single<CloudCollageId> {
    return uploadCollageStruct(collageStruct, thumbnailId, revision, collageId)
  }

  override fun createCollage(collageStruct: String, thumbnailId: String, revision: Long): Single<CloudCollageId> {
    return uploadCollageStruct(collageStruct, thumbnailId, revision, null)
  }

  companion object {
    /**
     * One 1024 display size shared by all uploadAsset loads.
     */
    private val defaultImageOptions = DisplaySize.create(1024)
  }
}
