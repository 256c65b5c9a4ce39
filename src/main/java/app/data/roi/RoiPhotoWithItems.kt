/*
 * Pairs a stored photo with its detected faces for RecordMapper and RoiRecordStore.
 */
package app.data.roi

internal data class RoiPhotoWithItems(

    val roiPhotoInfo: RoiPhotoInfo,

    val faceList: List<DetectedFace>

)
