/*
 * Implements ImageAnalysisStore on FaceItemDao, converting records through toRoiPhoto and
 * toRecord.
 */
package app.data.roi

import com.garviria.renrenex.imageanalyzer.ImageRoiMetadata

internal class RoiRecordStore(private val faceListItemsDao: FaceItemDao) :
    ImageAnalysisStore {

    override fun saveRecord(record: ImageRoiMetadata) {
        val roiPhotoWithItems = toRoiPhoto(record)

        // The photo row goes in before its faces, which point to it by parentUrl.
        faceListItemsDao.insertRoiPhoto(roiPhotoWithItems.roiPhotoInfo)
        roiPhotoWithItems.faceList.forEach { faceItem ->
            faceListItemsDao.insertFaceItem(faceItem)
        }
    }

    override fun deleteRecord(url: String) {
        // Faces are removed before the photo row, the reverse of the save order.
        faceListItemsDao.deleteFaceItems(url)
        faceListItemsDao.deleteRoiPhoto(url)
    }

    override fun findRecord(url: String): ImageRoiMetadata? {
        // An unknown url gives null rather than an empty record.
        return faceListItemsDao.findRoiPhoto(url)
            ?.let { photoWithItems ->
                toRecord(photoWithItems)
            }
    }

}
