/*
 * Groups a cloud collage's id, revision, thumbnail URL and size in one value.
 */
package app.cloud

import com.garviria.common.CBSize

data class BackupCollage(
    val cloudCollageId: CloudCollageId,
    val revision: Long,
    val thumbnailUrl: String,
    val size: CBSize
)
