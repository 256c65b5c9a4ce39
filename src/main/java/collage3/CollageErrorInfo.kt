/*
 * Pairs a local collage id with its backup error, which may be null.
 */
package collage3

class CollageErrorInfo(
    val collageId: Long,
    val error: BackupCollageStatus.StatusError?,
)
