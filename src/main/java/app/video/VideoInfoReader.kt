package app.video

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import io.reactivex.Single

class VideoInfoReader {
    companion object {
        /**
         * Returns the first track, in extractor order, whose format passes the predicate and has a
         * MIME; null if none does.
         */
        fun findTrack(extractor: MediaExtractor, trackThat: (MediaFormat) -> Boolean): VideoInfo.TrackInfo? {
            val trackCount = extractor.trackCount

            for (i in 0 until trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)

                // continue has type Nothing, so only a matching track returns; others advance the
                // loop. The predicate runs before the MIME null check.
                return if(trackThat(format) && mime != null) {
                    VideoInfo.TrackInfo(i, mime, format)
                } else {
                    continue
                }
            }

            return null
        }

        fun findTrackByMimePrefix(extractor: MediaExtractor, mimePrefix: String): VideoInfo.TrackInfo? {
            return findTrack(extractor, { format ->
                format.getString(MediaFormat.KEY_MIME)!!.startsWith(mimePrefix)
            })
        }

        fun findAudioTrack(mediaExtractor: MediaExtractor): VideoInfo.TrackInfo? {
            return findTrackByMimePrefix(mediaExtractor, "audio/")
        }

        fun findVideoTrack(extractor: MediaExtractor): VideoInfo.TrackInfo? {
            return findTrackByMimePrefix(extractor, "video/")
        }

        /**
         * Nothing is read until subscription; failures, including a missing video track, arrive as
         * errors. The extractor is released on both paths.
         */
        fun loadVideoInfo(videoFile: AndroidMediaFile): Single<VideoInfo> {
            return Single.fromCallable {
                val mediaExtractor = MediaExtractor()

                try {
                    mediaExtractor.setExtractorSource(videoFile)
                    buildVideoInfo(mediaExtractor)
                } finally {
                    // finalize the mediaExtractor
                    mediaExtractor.release()
                }
            }
        }

        fun buildVideoInfo(mediaExtractor: MediaExtractor): VideoInfo {
            // A file without a video track is rejected, while a missing audio track is allowed and
            // left null.
            val videoTrackIndex = findVideoTrack(mediaExtractor) ?: throw IllegalArgumentException("Cannot find video track")
            val audioTrackIndex = findAudioTrack(mediaExtractor)
            return VideoInfo(videoTrackIndex, audioTrackIndex)
        }

        /**
         * Get the display size of a video
         * @return A  [Pair] with first being the width and second being the height
         */
        fun getDisplaySize(fileUri: Uri, context: Context): Pair<Int, Int> {
            val metaDataRetriever = MediaMetadataRetriever()
            return try {
                metaDataRetriever.setDataSource(context, fileUri)
                val videoWidth = metaDataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    .toInt()
                val videoHeight = metaDataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    .toInt()
                val videoRotation = metaDataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    .toInt()

                // At 90 or 270 degrees the frame is shown sideways, e.g. 1920x1080 stored with
                // rotation 90 returns 1080 to 1920.
                if (videoRotation == 90 || videoRotation == 270) {
                    // for rotated videos, the display width and height are swapped
                    videoHeight to videoWidth
                } else {
                    // for landscape videos
                    videoWidth to videoHeight
                }
            } catch (e: Exception) {
                // Any exception, such as an absent or non-numeric metadata value, yields 0 to 0.
                0 to 0
            } finally {
                // Released in finally so native resources are freed on both success and failure.
                metaDataRetriever.release()
            }
        }

        /**
         * Retrieves the video's rotation from a given file.
         *
         * The rotation value is obtained from the [MediaMetadataRetriever] using the
         * [MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION] key. If the file does not contain
         * rotation metadata or an error occurs, the default value of `0` is returned.
         *
         * @param file The [AndroidMediaFile] representing the video file.
         * @return The rotation angle in degrees (e.g., 0, 90, 180, 270).
         */
        fun getRotation(file: AndroidMediaFile): Int {
            val metaDataRetriever = MediaMetadataRetriever()
            return try {
                metaDataRetriever.setRetrieverSource(file)
                metaDataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    .toInt()
            } catch (e: Exception) {
                0 // handle rotation-unknown as not rotated
            } finally {
                // Released on both paths, including when the rotation is unreadable.
                metaDataRetriever.release()
            }
        }
    }
}
