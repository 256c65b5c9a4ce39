/*
 * Turns local collage thumbnails into list items, one per thumbnail and in the same order. Each
 * thumbnail is matched to cloud metadata by localId. Its status is then chosen by checking errors,
 * deletions, active backups and cloud presence, in that order. Only items whose status is Updating
 * get a backup progress LiveData from the repository, and all items share one fixed action list.
 */
package com.garviria.renrenex.telveren.domain

import androidx.lifecycle.LiveData
import app.cloud.CloudCollageId
import collage3.BackupCollageStatus
import collage3.CloudCollageInfo
import collage3.CollageErrorInfo
import collage3.MyCollageItem
import collage3.MyCollageItem.CollageAction
import collage3.MyCollageItem.CollageStatus
import com.garviria.renrenex.telveren.repository.TelveRenRepository
import com.garviria.renrenex.telveren.repository.getBackupProgress
import com.garviria.renrenex.repository.CollageThumbnail

object CloudCollageStatusMapper {

  private val defaultActions = listOf(
    CollageAction.Backup,
    CollageAction.Duplicate,
    CollageAction.Delete,
    CollageAction.Cancel
  )

  /**
   * Cloud collages with no matching thumbnail produce no item, and an empty thumbnail list gives
   * an empty result.
   */
  fun mapCollages(
    cloudCollageRepository: TelveRenRepository,
    thumbnails: List<CollageThumbnail>,
    cloudCollages: List<CloudCollageInfo>,
    checkedCollageIdSet: Set<Long>,
    backingUpCollageIdSet: Set<Long>,
    deletingCollageIdSet: Set<Long>,
    errors: List<CollageErrorInfo>
  ) = thumbnails.map { buildItem(
    cloudCollages, it, checkedCollageIdSet, backingUpCollageIdSet, deletingCollageIdSet, cloudCollageRepository, errors
  ) }

  private fun buildItem(
    cloudCollages: List<CloudCollageInfo>,
    thumbnail: CollageThumbnail,
    checkedCollageIdSet: Set<Long>,
    backingUpCollageIdSet: Set<Long>,
    deletingCollageIdSet: Set<Long>,
    cloudCollageRepository: TelveRenRepository,
    errors: List<CollageErrorInfo>
  ): MyCollageItem {
    // Each lookup is a linear scan and is repeated for the name and the status, so cost grows with
    // thumbnails times cloud collages.
    val cloudCollageInfo = findCloudCollage(cloudCollages, thumbnail)
    val displayStatus = resolveDisplayStatus(
      cloudCollages, thumbnail, backingUpCollageIdSet, deletingCollageIdSet, errors
    )
    // Edit mode is all-or-nothing: once any id is checked, every item, checked or not, shows edit
    // mode.
    val isInEditMode = checkedCollageIdSet.isNotEmpty()
    return MyCollageItem(
      id = thumbnail.id,
      name = getCloudCollageName(cloudCollages, thumbnail),
      thumbnailPath = thumbnail.thumbnailPath!!,
      aspectRatio = thumbnail.aspectRatio,
      isChecked = thumbnail.id in checkedCollageIdSet,
      isInEditMode = isInEditMode,
      hasVideo = thumbnail.hasVideo,
      pageCount = thumbnail.pageCount,
      progress = getProgressLiveData(thumbnail, cloudCollageRepository, displayStatus),
      collageStatus = displayStatus,
      collageDetail = MyCollageItem.create(cloudCollageInfo),
      actions = defaultActions,
      modTime = thumbnail.modTime
    )
  }

  /**
   * Matches a cloud localId to the thumbnail id; with duplicate localIds the first in list order
   * wins, and no match gives null.
   */
  private fun findCloudCollage(
    cloudCollages: List<CloudCollageInfo>,
    thumbnail: CollageThumbnail
  ) = cloudCollages.firstOrNull { it.localId == thumbnail.id }

  /**
   * Falls back to the noId placeholder's id when the collage has no cloud copy.
   */
  private fun getCloudCollageName(
    cloudCollages: List<CloudCollageInfo>,
    thumbnail: CollageThumbnail
  ): String = findCloudCollage(cloudCollages, thumbnail)?.cloudCollageId ?: CloudCollageId.noId().id

  private fun resolveDisplayStatus(
    cloudCollages: List<CloudCollageInfo>,
    thumbnail: CollageThumbnail,
    backingUpCollageIdSet: Set<Long>,
    deletingCollageIdSet: Set<Long>,
    myCollageItemErrors: List<CollageErrorInfo>
  ): CollageStatus {

    // Errors outrank everything else, so a collage that is also deleting or backing up shows the
    // error. Example: id 7 with a NoInternet error that is also in the backing-up set gives
    // NoInternet, not Updating.
    val statusError = myCollageItemErrors.firstOrNull { it.collageId == thumbnail.id }
    if (statusError != null) {
      return when (statusError.error) {
        BackupCollageStatus.StatusError.NoInternet -> CollageStatus.NoInternet
        else -> CollageStatus.Error
      }
    }

    // Deleting is checked before Updating, so an id in both sets shows Deleting.
    if (deletingCollageIdSet.contains(thumbnail.id)) {
      return CollageStatus.Deleting
    }

    if (backingUpCollageIdSet.contains(thumbnail.id)) {
      return CollageStatus.Updating
    }

    val cloudCollage = findCloudCollage(cloudCollages, thumbnail)
    if (cloudCollage != null) {
      return if (cloudCollage.isOutdated) {
        CollageStatus.Outdated
      } else {
        CollageStatus.Updated
      }
    } else {
      return CollageStatus.DeviceOnly
    }
  }

  private fun getProgressLiveData(
    thumbnail: CollageThumbnail,
    cloudCollageRepository: TelveRenRepository,
    displayStatus: CollageStatus
  ): LiveData<Float>? {
    // Any other status, including an error on a collage still in the backing-up set, gets no
    // progress stream.
    return if (displayStatus == CollageStatus.Updating) {
      cloudCollageRepository.getBackupProgress(thumbnail.id)
    } else {
      null
    }
  }

}
