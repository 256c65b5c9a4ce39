/*
 * Declares storage operations for photo rows and their face rows, each keyed by url.
 */
package app.data.roi

internal interface RoiPhotoDao {

    fun insertRoiPhoto(roiPhoto: RoiPhotoInfo)

    fun deleteRoiPhoto(url: String)

    fun deleteFaceItems(url: String)

    fun findRoiPhoto(url: String): RoiPhotoWithItems?

}
