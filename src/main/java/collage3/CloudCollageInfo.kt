/*
 * Describes a collage stored in the cloud and how it matches a local copy; the private constructor
 * makes callers go through create, which derives the outdated and cloud-only flags from the ids
 * and revisions.
 */
package collage3

import app.cloud.Revision
import com.garviria.common.CBSize

class CloudCollageInfo private constructor(
    val cloudCollageId: String,
    val localId: Long?,
    val isOutdated: Boolean,
    val isCloudOnly: Boolean,
    val thumbnailUrl: String,
    val size: CBSize,
    val cloudRevision: Revision,
) {

    companion object {

        fun create(
            localId: Long?,
            localRevision: Revision?,
            cloudCollageId: String,
            cloudRevision: Revision,
            thumbnailUrl: String,
            size: CBSize
        ): CloudCollageInfo {
            // Because cloudRevision is non-null, a null localRevision always makes the collage
            // count as outdated.
            val isOutdated = localRevision != cloudRevision
            // A missing local id means the collage exists only in the cloud.
            val isCloudOnly = localId == null
            return CloudCollageInfo(
                cloudCollageId,
                localId,
                isOutdated,
                isCloudOnly,
                thumbnailUrl,
                size,
                cloudRevision
            )
        }
    }
}
