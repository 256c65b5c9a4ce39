package effectcache

/**
 * The kinds of magic-face results; each keeps its cached images in its own directory.
 */
enum class MagicFaceType(private val directoryName: String) {
    InPainting("magic_face_in_painting");

    fun cacheDirectory(): String = directoryName
}
