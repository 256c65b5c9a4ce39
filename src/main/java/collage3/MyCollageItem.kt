package collage3

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import com.garviria.renrenex.google_beta.R

/**
 * One collage of the My collages lists: a collage on the device (id is its local id) or in the
 * cloud (name is its cloud id), with its backup state.
 */
data class MyCollageItem(
    val id: Long,
    val name: String,
    val thumbnailPath: String,
    val aspectRatio: Float,
    val isChecked: Boolean,
    val isInEditMode: Boolean,
    val hasVideo: Boolean,
    val pageCount: Int,
    val progress: LiveData<Float>?,
    val collageStatus: CollageStatus,
    val collageDetail: CollageDetail,
    val actions: List<CollageAction>,
    val modTime: Long
) {

    val key: String
        get() = "$id:$name"

    /**
     * The per-collage action button is hidden while collages are being picked.
     */
    val isActionVisible: Boolean
        get() = !isInEditMode

    /**
     * The collage exists only in the cloud, with no copy on this device.
     */
    val isCloudOnly: Boolean
        get() = collageStatus == CollageStatus.CloudOnly

    /**
     * The collage has a copy on this device.
     */
    val isLocal: Boolean
        get() = !isCloudOnly

    /**
     * A backup would change the cloud: the device copy is not there yet or is newer.
     */
    val isBackupable: Boolean
        get() = collageDetail != CollageDetail.Updated

    /**
     * The collage already holds a cloud slot, so backing it up again takes no new one.
     */
    val isLocked: Boolean
        get() = collageDetail != CollageDetail.DeviceOnly

    enum class CollageAction(@StringRes val label: Int) {
        Edit(R.string.telveren_action_edit),
        Backup(R.string.telveren_action_backup),
        Duplicate(R.string.telveren_action_duplicate),
        Delete(R.string.telveren_action_delete),
        Cancel(R.string.telveren_action_cancel)
    }

    enum class ActionType {
        Action,
        Cancel,
        None
    }

    enum class CollageStatus(
        val requiresDim: Boolean,
        @DrawableRes val thumbnailStatus: Int,
        @StringRes val statusText: Int,
        @DrawableRes val overlayStatus: Int,
        @StringRes val statusLabel: Int,
        val actionType: ActionType
    ) {
        DeviceOnly(false, R.drawable.telveren_status_device, 0, 0, 0, ActionType.Action),
        CloudOnly(false, R.drawable.telveren_status_cloud_only, 0, R.drawable.telveren_status_cloud_only, R.string.telveren_label_cloud_only, ActionType.Action),
        Updated(false, R.drawable.telveren_status_cloud, 0, R.drawable.telveren_status_cloud, R.string.telveren_label_backed_up, ActionType.Action),
        Outdated(false, R.drawable.telveren_status_outdated, R.string.telveren_status_outdated, R.drawable.telveren_status_outdated, R.string.telveren_label_outdated, ActionType.Action),
        Updating(true, R.drawable.telveren_status_uploading, 0, R.drawable.telveren_status_uploading, R.string.telveren_label_updating, ActionType.Cancel),
        Deleting(true, R.drawable.telveren_status_device, 0, R.drawable.telveren_delete, R.string.telveren_label_deleting, ActionType.None),
        Error(false, R.drawable.telveren_status_error, R.string.telveren_status_error, R.drawable.telveren_status_error, R.string.telveren_label_error, ActionType.Action),
        NoInternet(false, R.drawable.telveren_status_error, R.string.telveren_status_no_internet, R.drawable.telveren_status_error, R.string.telveren_label_error, ActionType.Action)
    }

    /**
     * What the cloud holds of a device collage; label is the value sent with analytics.
     */
    enum class CollageDetail(val label: String) {
        DeviceOnly("device"),
        Updated("backed_up"),
        Outdated("outdated")
    }

    companion object {
        fun create(cloudCollageInfo: CloudCollageInfo?): CollageDetail = when {
            cloudCollageInfo == null -> CollageDetail.DeviceOnly
            cloudCollageInfo.isOutdated -> CollageDetail.Outdated
            else -> CollageDetail.Updated
        }
    }
}
