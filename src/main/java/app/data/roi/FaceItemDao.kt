/*
 * Extends RoiPhotoDao with insertion of a single face row, as RoiRecordStore uses.
 */
package app.data.roi

internal interface FaceItemDao : RoiPhotoDao {

    fun insertFaceItem(faceItem: DetectedFace)

}
