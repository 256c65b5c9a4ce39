/*
 * Progress record for one collage backup; a status counts as terminal once progress is exactly 1,
 * an error is set, or it is cancelled.
 */
package collage3

data class BackupCollageStatus(
    val collageId: Long,
    val startTime: Long,
    val thumbnailUrl: String,
    val progress: Float,
    val error: StatusError? = null,
    val isCancelled: Boolean = false,
) {

    val isTerminal: Boolean
        get() = progress == 1f || error != null || isCancelled

    val isSuccess: Boolean
        get() = progress == 1f && error == null && !isCancelled

    companion object {
        fun create(collageId: Long): BackupCollageStatus {
            // A fresh status has zero progress and no error, so it is neither terminal nor
            // successful.
            return BackupCollageStatus(collageId, -1L, "", 0f)
        }
    }

    enum class StatusError {
        NoInternet,
        ServerError,
        ReachStorageLimit,
        EmailNotVerified
    }
}
