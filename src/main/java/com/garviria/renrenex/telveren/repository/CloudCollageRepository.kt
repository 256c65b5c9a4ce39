/*
 * Downloads a collage from cloud storage into the local collage store, reusing the mapped local
 * collage when it still loads and importing a new one otherwise. downloadCollage runs
 * importCloudCollage, which parses and rescales the struct, picks the local id, saves a thumbnail
 * and updates the collage, then records the cloud-to-local mapping. The steps inside the map block
 * on each call, so they run on whatever scheduler the returned Single is subscribed on. The image
 * loader is built from completionSubject, which each download completes when it ends; a
 * CompletableSubject completes only once.
 */
package com.garviria.renrenex.telveren.repository

import android.annotation.SuppressLint
import app.anchor.CollageRescaler
import app.cloud.CloudCollageId
import com.garviria.renrenex.cloud.repo.CloudStorageRepository
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.renrenex.model.gson.CollageRoot
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.renrenex.repository.MultiPageFileUtil
import com.garviria.renrenex.translator.ICollageJsonTranslator
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.Opt
import app.collage.idmap.CollageIdMapping
import app.collage.idmap.CollageIdMappingStore
import io.reactivex.Single
import io.reactivex.subjects.CompletableSubject
import app.util.tryOrNull
import java.io.File

class CloudCollageRepository(
  private val cloudApiRepository: CloudStorageRepository,
  private val collageRepository: CollageRepository2,
  private val collageJsonTranslator: ICollageJsonTranslator,
  private val multiPageFileUtil: MultiPageFileUtil,
  private val collageIdMappingDao: CollageIdMappingStore
) {
  private val completionSubject = CompletableSubject.create()
  private val imageLoader = ElroDor.forCompletable(completionSubject)
  /**
   * Local id of the last collage imported by any download, used on error to restore that collage.
   */
  private var lastCollageId: Long? = null

  // Returns true when the mapped local collage can still be loaded; otherwise the stale mapping is removed.
  private fun deleteLocalCopy(cloudCollageId: CloudCollageId): Boolean {
    // A missing mapping, or a load that gives no collage, leaves this null, which makes fold
    // delete the mapping.
    val localCollage = Opt(collageIdMappingDao.findByCloudId(cloudCollageId.id.toLong())).value
      ?.let { tryOrNull { collageRepository.loadCollageData(it.localCollageId).blockingGet() } }
    return Opt(localCollage).fold(
      { true },
      { collageIdMappingDao.deleteByCloudId(cloudCollageId.id.toLong()); false })
  }

  private fun parseCollageStruct(collageStruct: String): Collage {
    return ICollageJsonTranslator
      .wrapInCollageJson(collageStruct)
      .let {
        collageJsonTranslator.parseCollageVersion(
          it,
          CollageRoot.STRUCT_DEFAULT_VERSION
        )
      }
  }

  private fun saveImageToFile(imageUrl: String, collageId: Long, pageId: String): File {
    try {
      // Requests the image at DisplaySize.create(1800) and waits for the first bitmap; a null
      // bitmap throws at the !!.
      val display = DisplaySize.create(1800)
      val targetBitmap = imageLoader.load(imageUrl, display)
        .firstBitmap()
        .blockingGet()!!

      return multiPageFileUtil.saveThumbnailBitmap(collageId, targetBitmap, pageId)
    } catch (e: Throwable) {
      // Records the failure and rethrows it, so the download's Single fails.
      recordException(e)
      throw e
    }
  }

  @SuppressLint("CheckResult")
  private fun importCloudCollage(cloudCollageId: CloudCollageId) =
    cloudApiRepository.getCollage(cloudCollageId.id)
      .map { uploadedCollage ->
        val collage = parseCollageStruct(uploadedCollage.collageStruct)
        // The collage is rescaled before it is imported or saved.
        CollageRescaler.rescaleCollage(collage)
        // True means the mapping exists and its collage loads, so the lookup below is not null.
        // False imports the collage as a new group, and the group's id becomes the local id.
        val localId = if (deleteLocalCopy(cloudCollageId)) {
          collageIdMappingDao.findByCloudId(cloudCollageId.id.toLong())!!.localCollageId
        } else {
          val group = collageRepository.importCollages(listOf(collage))
            .blockingGet()

          group.id
        }

        // Takes the first page of the local collage; an empty page list throws.
        val pageId = multiPageFileUtil.getPagesAsync(localId)
          .blockingGet()!!
          .first()
          .id

        val pageCollage = PageCollage(pageId, collage)
        // Set before the thumbnail and update steps, so if either fails, the error handler
        // restores this id.
        lastCollageId = localId
        pageCollage.id = localId
        pageCollage.thumb = saveImageToFile(uploadedCollage.imageOriginal, localId, pageCollage.pageId)
        // Passes the revision times 1000; for example, revision 5 gives 5000.
        collageRepository.updateCollage(pageCollage, uploadedCollage.revision * 1000).blockingGet()

        pageCollage
      }

  fun downloadCollage(cloudCollageId: CloudCollageId): Single<Collage> {
    // The noId value is rejected before any network call.
    if (cloudCollageId == CloudCollageId.noId()) return Single.error(IllegalArgumentException("Invalid cloud collage id"))
    return importCloudCollage(cloudCollageId)
      .map<Collage> { it.also { collageIdMappingDao.insertMapping(CollageIdMapping(it.id, cloudCollageId.id.toLong())) } }
      .doFinally { completionSubject.onComplete() }
      .doOnError {
        // Restores the last imported collage and removes this cloud id's mapping if its local collage cannot be loaded.
        lastCollageId?.let { collageRepository.restoreCollage(it).subscribe() }
        deleteLocalCopy(cloudCollageId)
      }
  }
}
