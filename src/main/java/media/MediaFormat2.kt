/*
 * Enumerates four media file formats, covering video (MP4) and images.
 */
package media

enum class MediaFormat2 {
	MP4,
	GIF,
	JPEG,
	PNG
}
