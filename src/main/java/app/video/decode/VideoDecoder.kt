/*
 * Two MediaExtractors read the same file: one feeds the video track into a MediaCodec that draws
 * on the surface, and the other walks the audio track, pulled forward after each rendered frame.
 * Other threads steer the running loop through fields it rereads: the stop flag, the audio switch,
 * loop mode and a pending seek. decode releases the codec and both extractors whenever it returns
 * or throws, so it runs once per decoder.
 */
package app.video.decode

import android.media.MediaCodec
import android.media.MediaExtractor
import android.view.Surface
import app.video.AndroidMediaFile
import app.video.VideoInfoReader
import app.video.setExtractorSource
import com.garviria.common.MediaTime
import java.nio.ByteBuffer

/**
 * Decodes the video track of one file onto a surface, frame by frame, on the thread that calls
 * [decode]; the audio track's samples (still encoded) go to the audio listener alongside, up to
 * the time of the last video frame. In loop mode the file starts over at its end.
 */
class VideoDecoder(
    val name: String,
    videoFile: AndroidMediaFile,
    private val surface: Surface,
    private val frameCallback: FrameCallback,
    private val audioListener: AudioBufferListener
) {

    /**
     * Every callback runs on the thread that called decode.
     */
    interface FrameCallback {
        /** The decoder starts the file over (loop mode). */
        fun onDecodeStart(videoDecoder: VideoDecoder)

        /** A frame was released to the surface; lastPresentationTimeUs is its time. */
        fun onFrameAvailable(videoDecoder: VideoDecoder)

        /**
         * Gets each compressed sample's time as it is queued, ahead of that frame's
         * onFrameAvailable.
         */
        fun onFrameScheduled(videoDecoder: VideoDecoder, presentationTimeUsec: Long)

        /**
         * Called once when the loop ends normally, at the file's end outside loop mode or after a
         * stop request; not called when the loop throws.
         */
        fun onEndOfStream(videoDecoder: VideoDecoder)

        fun onError(error: Throwable)
    }

    interface AudioBufferListener {
        /**
         * The buffer is new for each sample and holds one encoded sample from offset 0, with
         * bufferInfo.size bytes valid.
         */
        fun onAudioBuffer(videoDecoder: VideoDecoder, buffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)
    }

    private val extractor = MediaExtractor().apply { setExtractorSource(videoFile) }
    private val videoTrack = VideoInfoReader.findVideoTrack(extractor)
        ?: run {
            // Released here because construction fails, and no decode will run to release it.
            extractor.release()
            throw IllegalArgumentException("no video track in $videoFile")
        }
    private val audioExtractor: MediaExtractor?
    private val audioTrackIndex: Int

    init {
        extractor.selectTrack(videoTrack.trackIndex)
        // A second extractor on the same file, so audio can sit at a different position from
        // video.
        val audio = MediaExtractor().apply { setExtractorSource(videoFile) }
        val audioTrack = VideoInfoReader.findAudioTrack(audio)
        if (audioTrack != null) {
            audio.selectTrack(audioTrack.trackIndex)
            audioExtractor = audio
            audioTrackIndex = audioTrack.trackIndex
        } else {
            audio.release()
            audioExtractor = null
            // Never compared, since sendAudioUpTo returns early when audioExtractor is null.
            audioTrackIndex = -1
        }
    }

    val durationUs: Long = videoTrack.mediaFormat.getLong("durationUs")

    /**
     * Read only when a frame carries end of stream, so a change takes effect at the file's end.
     */
    var loopMode: Boolean = false
        private set

    /**
     * Set just before each onFrameAvailable; it stays INVALID until the first frame is rendered.
     */
    @Volatile
    var lastPresentationTimeUs: MediaTime = MediaTime.INVALID
        private set

    @Volatile
    var isAlive: Boolean = true
        private set

    /**
     * Checked once per pass, and each pass waits up to TIMEOUT_US twice, so a stop lands within
     * roughly 20 ms.
     */
    @Volatile
    private var stopRequested = false

    @Volatile
    private var audioEnabled = true

    /**
     * Cleared by the loop only if it still holds the time it took up, so a newer seek made in
     * between survives.
     */
    @Volatile
    private var pendingSeek: MediaTime? = null

    fun setLoopMode(loop: Boolean) {
        loopMode = loop
    }

    fun setAudioEnabled(enabled: Boolean) {
        audioEnabled = enabled
    }

    /** Moves both tracks to the sync frame at or before the time; taken up by the decode loop. */
    fun seekTo(time: MediaTime) {
        synchronized(this) { pendingSeek = time }
    }

    fun requestStop() {
        stopRequested = true
    }

    /**
     * Runs until the end of the file (not in loop mode), a stop request or an error; the error is
     * passed to the frame callback and thrown.
     */
    fun decode() {
        // A failure here is cleaned up on the spot because the finally below covers only a created
        // codec.
        val codec = try {
            MediaCodec.createDecoderByType(videoTrack.mime)
        } catch (e: Exception) {
            isAlive = false
            extractor.release()
            audioExtractor?.release()
            frameCallback.onError(e)
            throw e
        }
        try {
            codec.configure(videoTrack.mediaFormat, surface, null, 0)
            codec.start()
            decodeLoop(codec)
        } catch (e: Exception) {
            frameCallback.onError(e)
            throw e
        } finally {
            isAlive = false
            // stop throws in some codec states, such as after a failure; runCatching lets the
            // releases still run.
            runCatching { codec.stop() }
            codec.release()
            extractor.release()
            audioExtractor?.release()
        }
    }

    private fun decodeLoop(codec: MediaCodec) {
        val info = MediaCodec.BufferInfo()
        // Set once end of stream is queued; it stops input until a seek or a loop restart clears
        // it.
        var inputDone = false
        while (!stopRequested) {
            // Taken up before any input, so the next sample queued comes from the new position;
            // flush drops whatever the codec held.
            pendingSeek?.let { time ->
                synchronized(this) { if (pendingSeek == time) pendingSeek = null }
                extractor.seekTo(time.timeInMicro, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                audioExtractor?.seekTo(time.timeInMicro, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                if (inputDone) inputDone = false
                codec.flush()
            }
            if (!inputDone) {
                val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                if (inIndex >= 0) {
                    val buffer = codec.getInputBuffer(inIndex)!!
                    val size = extractor.readSampleData(buffer, 0)
                    if (size < 0) {
                        codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        frameCallback.onFrameScheduled(this, extractor.sampleTime)
                        codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            // Every negative result, including format-change notices, sends the loop back to the
            // input step.
            val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            if (outIndex < 0) continue
            val endOfStream = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
            // Buffers with no data, such as one that only carries end of stream, are released
            // without drawing.
            val render = info.size > 0
            codec.releaseOutputBuffer(outIndex, render)
            if (render) {
                lastPresentationTimeUs = MediaTime.MicroSecond(info.presentationTimeUs)
                // For a frame at 40000 µs, every audio sample from 0 to 40000 µs that has not been
                // read yet goes out now.
                sendAudioUpTo(info.presentationTimeUs)
                frameCallback.onFrameAvailable(this)
            }
            if (endOfStream) {
                // Both extractors return to the start and the codec is flushed, so the same codec
                // decodes the file again.
                if (loopMode && !stopRequested) {
                    extractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                    audioExtractor?.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                    codec.flush()
                    inputDone = false
                    frameCallback.onDecodeStart(this)
                } else {
                    frameCallback.onEndOfStream(this)
                    return
                }
            }
        }
        // Reached only through a stop request.
        frameCallback.onEndOfStream(this)
    }

    /** Hands the audio samples up to the given time (µs) to the listener, when audio is on. */
    private fun sendAudioUpTo(timeUs: Long) {
        val audio = audioExtractor ?: return
        // A negative sampleTime at the end of the track, or a sample later than timeUs, ends the
        // loop; a later sample waits for the next frame.
        while (audio.sampleTrackIndex == audioTrackIndex && audio.sampleTime in 0..timeUs) {
            if (audioEnabled) {
                val buffer = ByteBuffer.allocate(AUDIO_BUFFER_SIZE)
                val size = audio.readSampleData(buffer, 0)
                if (size < 0) return
                val info = MediaCodec.BufferInfo()
                info.set(0, size, audio.sampleTime, audio.sampleFlags)
                audioListener.onAudioBuffer(this, buffer, info)
            }
            // Advances even when audio is off, so samples are skipped rather than saved, and audio
            // resumes in step.
            audio.advance()
        }
    }

    private companion object {
        /**
         * 10 ms, the longest wait of each dequeue call.
         */
        const val TIMEOUT_US = 10_000L
        /**
         * 256 KiB of room for each encoded audio sample.
         */
        const val AUDIO_BUFFER_SIZE = 256 * 1024
    }
}
