/*
 * String keys naming photo sources, held as compile-time constants in a companion object.
 */
package app.photosource

class PhotoSourceKeys {
    companion object {
        const val allSource = "all"
        const val googlePhotoSource = "googlePhoto"
    }
}
