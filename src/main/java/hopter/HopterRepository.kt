package hopter

import android.graphics.Bitmap
import app.segmentation.ImageSegment

/**
 * The back end's image models ("hopter"): split a photo into object segments, and erase an object
 * given its mask, filling the hole.
 */
interface HopterRepository {
    /** One entry per object the model finds, each with its own full-size mask. */
    suspend fun segment(image: Bitmap): List<ImageSegment>

    /** The image with the area under [objectMask] (white where the object is) filled in. */
    suspend fun removeObject(image: Bitmap, objectMask: Bitmap): Bitmap
}
