/*
 * Defines the cloud operations callers use: uploading assets and background tiles with optional
 * progress callbacks, creating, saving, deleting, listing and fetching collages, and counting
 * them. Every method returns an RxJava Single or Completable except resolveAssetUrl, which returns
 * a String at once.
 */
package com.garviria.renrenex.cloud.repo

import app.cloud.BackupCollage
import app.cloud.CloudCollageId
import app.cloud.CollageInfo
import com.garviria.renrenex.api.model.UploadedAsset
import com.garviria.renrenex.image.elrodor.ResourcerManager
import io.reactivex.Completable
import io.reactivex.Single

interface CloudStorageRepository {

    fun uploadAsset(
        resourcerManager: ResourcerManager, assetUrl: String, isThumbnail: Boolean,
        progressListener: ((Float) -> Unit)?
    ): Single<UploadedAsset>

    fun resolveAssetUrl(assetUrl: String): String

    fun uploadBackgroundTile(
        assetUrl: String, backupFolderPath: String,
        progressListener: ((Float) -> Unit)?
    ): Single<UploadedAsset>

    fun createCollage(
        collageStruct: String, thumbnailId: String, revision: Long
    ): Single<CloudCollageId>

    /**
     * Unlike createCollage it takes the existing collageId, and both yield a CloudCollageId.
     */
    fun saveCollage(
        collageId: String, collageStruct: String, thumbnailId: String, revision: Long
    ): Single<CloudCollageId>

    fun deleteBackup(collageId: String): Completable

    fun listCollages(): Single<List<BackupCollage>>

    fun getCollage(cloudCollageId: String): Single<CollageInfo>

    fun count(): Single<Int>
}
