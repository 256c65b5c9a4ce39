/*
 * Turns cloud collage data and screen inputs into UI models for a cloud collage screen.
 * toCollageItems maps each CloudCollageInfo to a MyCollageItem, using resolveStatus for its status
 * and backupProgressFor for its progress. buildListItems then joins an optional upload banner, a
 * profile banner and those items into one list, and resolveScreenState picks the AlertType to
 * show. The mapper holds no mutable state: every id set and error list is passed in on each call.
 */
package com.garviria.renrenex.telveren.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.cloud.CloudCollageId
import collage3.CloudCollageInfo
import collage3.CollageFailure
import collage3.MyCollageItem
import collage3.MyCollageItem.CollageAction
import collage3.MyCollageItem.CollageStatus
import com.garviria.renrenex.api.model.PicUser
import com.garviria.renrenex.telveren.domain.LoginState
import com.garviria.renrenex.telveren.view.BannerItem
import com.garviria.renrenex.telveren.viewmodel.TelveRenCloudViewModel.AlertType
import com.garviria.util.isNetworkError
import com.garviria.util.rxutil.Opt
import kotlin.random.Random

class TelveRenMapper {

    /**
     * Precedence is error, then deleting, then updating, then the stored flags, so a collage that
     * has a failure and is also being deleted reports Error or NoInternet. Failures are matched by
     * cloud id, deletions by the cloud id as a Long, and backups by localId.
     */
    private fun resolveStatus(
        cloudCollage: CloudCollageInfo,
        backingUpIdSet: Set<Long>,
        downloadingIdSet: Set<CloudCollageId>,
        deletingIdSet: Set<Long>,
        errors: List<CollageFailure>
    ): CollageStatus {
        val cloudId = cloudCollage.cloudCollageId.toLong()
        return when {
            errors.firstNotNullOfOrNull { error ->
                if (error.cloudCollageId.id == cloudCollage.cloudCollageId) {
                    error
                } else {
                    null
                }
            } != null -> if (errors.first { it.cloudCollageId.id == cloudCollage.cloudCollageId }.error.isNetworkError()) {
                CollageStatus.NoInternet
            } else {
                CollageStatus.Error
            }

            deletingIdSet.contains(cloudId) -> {
                CollageStatus.Deleting
            }

            // A null localId matches nothing, so a cloud-only collage can only reach Updating
            // through the downloading set.
            backingUpIdSet.any { it == cloudCollage.localId } ||
                downloadingIdSet.contains(CloudCollageId(cloudCollage.cloudCollageId)) -> {
                CollageStatus.Updating
            }

            else -> {
                // isCloudOnly is checked first, so a collage that is both cloud-only and outdated
                // shows CloudOnly.
                if (cloudCollage.isCloudOnly) {
                    CollageStatus.CloudOnly
                } else if (cloudCollage.isOutdated) {
                    CollageStatus.Outdated
                } else {
                    CollageStatus.Updated
                }
            }
        }
    }

    private fun backupProgressFor(
        getBackupProgress: (Long) -> LiveData<Float>,
        localId: Long?,
        displayStatus: CollageStatus,
        backingUpIdSet: Set<Long>,
    ): LiveData<Float>? = if (displayStatus == CollageStatus.Updating) {
        // Real progress is only given when the collage is actually backing up. An Updating status
        // from downloading lands in the else branch.
        if (localId != null && backingUpIdSet.contains(localId)) {
            getBackupProgress(localId)
        } else {
            // Not backing up this collage: show a random partial progress.
            val progress = Random.nextDouble(0.4, 0.6).toFloat()
            MutableLiveData(progress)
        }
    } else {
        null
    }

    private fun createBackupInfo(
        isVip: Boolean?,
        backupLimit: Int,
        picUser: PicUser?,
    ): BannerItem.ProfileBannerItem? =
        picUser?.name?.let {
            // Returns null unless both the user name and isVip are known. That null later hides
            // the whole collage list.
            isVip?.let { isVip ->
                BannerItem.ProfileBannerItem(
                    username = it,
                    isVip = isVip,
                    backupLimit = backupLimit
                )
            }
        }

    /**
     * Gives a one-element list only when the banner value is non-null and the flag is true.
     * Otherwise it gives an empty list.
     */
    private fun buildUploadBanner(
        optUploadStatusItem: Opt<BannerItem?>,
        shouldShowUploadBanner: Boolean,
    ): List<BannerItem> = Opt(
        optUploadStatusItem.value
            ?.takeIf { shouldShowUploadBanner }
    ).fold({ listOf(it) }, { emptyList() })

    fun toCollageItems(
        cloudCollages: List<CloudCollageInfo>,
        checkedIdSet: Set<Long>,
        backingUpIdSet: Set<Long>,
        downloadingIdSet: Set<CloudCollageId>,
        deletingIdSet: Set<Long>,
        errors: List<CollageFailure>,
        getBackupProgress: (Long) -> LiveData<Float>,
    ): List<MyCollageItem> {
        // Any checked id puts every item in edit mode together.
        val isInSelectMode = checkedIdSet.isNotEmpty()
        return cloudCollages.map { c ->
            val status =
                resolveStatus(c, backingUpIdSet, downloadingIdSet, deletingIdSet, errors)
            val backupProgress = backupProgressFor(getBackupProgress, c.localId, status, backingUpIdSet)
            // Checked state is keyed by the cloud id as a Long, not by localId.
            val isChecked = checkedIdSet.contains(c.cloudCollageId.toLong())
            // A collage with no local copy gets id -1. For example, 1200x800 gives an aspectRatio
            // of 1.5, and a cloudRevision value of 1700 gives a modTime of 1700000. A zero height
            // gives Infinity or NaN rather than throwing.
            MyCollageItem(
                id = c.localId ?: -1,
                name = c.cloudCollageId,
                thumbnailPath = c.thumbnailUrl,
                aspectRatio = c.size.width.toFloat() / c.size.height,
                isChecked = isChecked,
                isInEditMode = isInSelectMode,
                hasVideo = false,
                pageCount = 1,
                progress = backupProgress, // Represent download as updating,
                collageStatus = status,
                collageDetail = MyCollageItem.create(c),
                actions = collageActions,
                modTime = c.cloudRevision.value * 1000
            )
        }
    }

    fun buildListItems(
        optUploadStatusItem: Opt<BannerItem?>,
        isVip: Boolean?,
        backupLimit: Int,
        picUser: PicUser?,
        collageItems: List<MyCollageItem>?,
        shouldShowUploadBanner: Boolean,
    ): List<BannerItem> {
        val uploadBanner = buildUploadBanner(
            optUploadStatusItem = optUploadStatusItem,
            shouldShowUploadBanner = shouldShowUploadBanner
        )
        val profileInfo = listOfNotNull(
            // We use picUser info to see if user is signed in
            createBackupInfo(
                isVip = isVip,
                backupLimit = backupLimit,
                picUser = picUser,
            )
        )
        // Collages are listed only when a profile banner exists, so items are dropped whenever the
        // name or VIP state is unknown. A null collageItems also gives an empty list.
        val collageList: List<BannerItem> = when {
            profileInfo.isEmpty() -> emptyList()
            collageItems != null -> collageItems.map { BannerItem.CollageItem(it) }
            else -> emptyList()
        }

        // The order is fixed: upload banner, then profile, then collages.
        return uploadBanner + profileInfo + collageList
    }

    fun resolveScreenState(
        loginState: LoginState,
        collageItems: List<MyCollageItem>,
        isInternetConnected: Boolean,
        isInServerMaintenance: Boolean,
    ): AlertType = when {
        // Maintenance outranks connectivity, and both outrank the login state.
        isInServerMaintenance -> {
            AlertType.ServerMaintenance
        }
        !isInternetConnected -> {
            // Here we explicitly check if internet is connected because no need to care
            // if user's login state if there is currently no internet
            AlertType.NoInternet
        }
        loginState == LoginState.Authorized && collageItems.isNotEmpty() -> {
            AlertType.CollageItems
        }
        loginState == LoginState.Authorized && collageItems.isEmpty() -> {
            AlertType.PromptBackup
        }
        loginState == LoginState.EmailUnverified -> {
            AlertType.EmailVerification
        }
        else -> {
            AlertType.Unauthorized
        }
    }

    companion object {
        /**
         * A single shared list gives every item the same three actions.
         */
        private val collageActions = listOf(
            CollageAction.Edit,
            CollageAction.Delete,
            CollageAction.Cancel,
        )
    }
}
