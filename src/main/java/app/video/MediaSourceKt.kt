package app.video

import android.media.MediaExtractor
import android.media.MediaMetadataRetriever

/**
 * Set the Video file to the MediaExtractor.
 * @receiver the MediaExtractor Object to set source to.
 * @param [androidMediaFile] which file we want to use (File/ contentUri)
 */
internal fun MediaExtractor.setExtractorSource(androidMediaFile: AndroidMediaFile) {
    // The third argument is the request headers map; null passes no extra headers.
    setDataSource(androidMediaFile.context, androidMediaFile.uri, null)
}

/**
 * Set the Video file to the Retriever
 * @receiver MediaMetadataRetriever
 * @param [androidMediaFile] source file
 */
internal fun MediaMetadataRetriever.setRetrieverSource(androidMediaFile: AndroidMediaFile) {
    // Uses the same context and uri as the extractor source, so both readers open the same file.
    setDataSource(androidMediaFile.context, androidMediaFile.uri)
}
