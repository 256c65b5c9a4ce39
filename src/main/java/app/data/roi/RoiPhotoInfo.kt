package app.data.roi

/**
 * A photo that was scanned for any region of interest.
 */
class RoiPhotoInfo(

    val url: String,

    val lastModifiedTimestamp: Long,

    val width: Int,

    val height: Int
)
