/*
 * Converts between the image analyzer's ImageRoiMetadata and the storage model RoiPhotoWithItems,
 * in both directions. Only FaceRegion entries are kept on the way into storage, so a record that
 * held other ROI kinds comes back from toRecord with faces only. The two module-level entry points
 * delegate to private extension functions that copy fields one by one. DetectedFace.groupId is
 * neither filled nor read here.
 */
package app.data.roi

import com.garviria.common.CBRect
import com.garviria.common.CBSize
import com.garviria.renrenex.imageanalyzer.FaceAttributes
import com.garviria.renrenex.imageanalyzer.FaceRegion
import com.garviria.renrenex.imageanalyzer.ImageRoiMetadata

internal fun toRoiPhoto(record: ImageRoiMetadata): RoiPhotoWithItems {
    return record.buildRoiPhoto()
}

internal fun toRecord(roiPhotoWithItems: RoiPhotoWithItems): ImageRoiMetadata {
    return roiPhotoWithItems.buildRecord()
}

private fun ImageRoiMetadata.buildRoiPhoto(): RoiPhotoWithItems {
    val roiPhotoInfo =
        RoiPhotoInfo(
            url = this.url,
            lastModifiedTimestamp = this.lastModifiedTimestamp,
            width = this.imageSize.width,
            height = this.imageSize.height
        )

    // Only face regions are stored
    val faceRegions = mutableListOf<FaceRegion>()
    for (region in rois) {
        // The when has a single type branch, so it acts as a filter: any non-face region is
        // skipped silently.
        when (region) {
            is FaceRegion -> {
                faceRegions.add(region)
            }
        }
    }

    // Maps into an ArrayList presized to the face count, keeping the faces in the same order they
    // had in rois.
    val faceList = faceRegions.mapTo(ArrayList(faceRegions.size)) { faceItem ->
        val faceAttributes = faceItem.faceInfo

        // The analyzer's clearness is stored as blurinessScore; the names differ but the value is
        // copied unchanged.
        DetectedFace(
            parentUrl = this.url,
            left = faceItem.region.left,
            top = faceItem.region.top,
            right = faceItem.region.right,
            bottom = faceItem.region.bottom,
            blurinessScore = faceItem.clearness,
            smileProb = faceAttributes.smileProb,
            eyeOpenProb = faceAttributes.eyeOpenProb,
            horizontalRotationDegree = faceAttributes.horizontalRotationDegree,
            verticalRotationDegree = faceAttributes.verticalRotationDegree
        )
    }

    return RoiPhotoWithItems(
        roiPhotoInfo = roiPhotoInfo,
        faceList = faceList
    )
}

private fun RoiPhotoWithItems.buildRecord(): ImageRoiMetadata {
    val rois = mutableListOf<FaceRegion>()
    // Each stored face becomes one FaceRegion in list order; an empty faceList gives an empty rois
    // list.
    this.faceList.forEach { faceItem ->
        rois.add(
            FaceRegion(
                region = CBRect(
                    left = faceItem.left,
                    top = faceItem.top,
                    right = faceItem.right,
                    bottom = faceItem.bottom
                ),
                clearness = faceItem.blurinessScore,
                faceInfo = FaceAttributes(
                    smileProb = faceItem.smileProb,
                    eyeOpenProb = faceItem.eyeOpenProb,
                    horizontalRotationDegree = faceItem.horizontalRotationDegree,
                    verticalRotationDegree = faceItem.verticalRotationDegree
                )
            )
        )
    }

    // imageSize is rebuilt from the width and height stored on the photo row.
    return ImageRoiMetadata(
        url = this.roiPhotoInfo.url,
        lastModifiedTimestamp = this.roiPhotoInfo.lastModifiedTimestamp,
        imageSize = CBSize(
            width = this.roiPhotoInfo.width,
            height = this.roiPhotoInfo.height
        ),
        rois = rois
    )
}
