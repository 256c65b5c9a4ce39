/*
 * Looks up a photo by id with a nullable result, and saves lists of photos.
 */
package photos

interface PhotoSource {

    fun findPhoto(photoId: String): Photo?

    fun savePhotos(photos: List<Photo>)
}
