/*
 * Builds a readable map of a codec's name and, if it supports mimeType, its instance limit and
 * video bitrate, frame-rate, width and height ranges.
 */
package app.composition

import android.media.MediaCodec

fun MediaCodec.describeCodec(mimeType: String, videoWidth: Int): Map<String, Any> {
    val m = mutableMapOf<String, Any>()
    m["codec-name"] = codecInfo.name
    (try { codecInfo.getCapabilitiesForType(mimeType) } catch (e: IllegalArgumentException) { null })?.let { capabilities ->
        m["max-instance"] = capabilities.maxSupportedInstances

        capabilities.videoCapabilities?.let { v ->
            m["v-BRRange"] = v.bitrateRange.toString()
            m["v-FRRange"] = v.supportedFrameRates.toString()
            m["v-WidthRange"] = v.supportedWidths.toString()
            // The height range is only for the given videoWidth.
            m["v-HeightRange"] =
                v.getSupportedHeightsFor(videoWidth).toString()
        }
    }
    return m
}
