/*
 * Composes videos, still images, frame sequences and shader effects into one encoded movie,
 * drawing them with OpenGL onto the encoder's input surface. writeVideo runs the whole job: it
 * mutes videos when more than one is audible, reads each video's info and picks the frame rate,
 * then configures the encoder, GL programs and textures. It then starts one decoder thread per
 * video and loops, rendering and writing a frame while every decoder is near currentTime,
 * otherwise waiting on encoderLock. Decoder callbacks block on the same encoderLock once their
 * frame reaches the lookahead window, keeping decoding and encoding in step. Audio buffers are
 * rebased to composition time and written as they arrive.
 */
package app.composition

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaFormat
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.Handler
import android.os.Looper
import android.view.Surface
import app.render.MaskTexture
import app.render.Renderable
import app.render.renderableName
import app.render.gl.MaskedTextureProgram
import app.render.gl.TextureProgram
import app.render.gl.TextureTarget
import app.util.tryOrNull
import app.video.AndroidMediaFile
import app.video.BidirectionalMap
import app.video.VideoInfo
import app.video.VideoInfoReader
import app.video.decode.BaseCompositor
import app.video.decode.VideoDecoder
import app.video.presentationTime
import com.android.grafika.FailToConfigureException
import com.garviria.common.MediaTime
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.Logger
import com.garviria.util.debug.MetadataBuilder
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.logException
import com.garviria.util.debug.logProperties
import com.garviria.util.debug.logVerbose
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Collections
import kotlin.concurrent.thread
import kotlin.math.max

/**
 * Takes the job settings, the renderables in drawing order and an optional listener;
 * renderableList is only the starting value of renderables, which can later be replaced.
 */
class MovieCompositor(
    private val compositionConfig: CompositionConfig,
    renderableList: List<Renderable>,
    private val listener: MovieExporter.ExportListener?
) : BaseCompositor() {

    companion object {
        /**
         * A decoder counts as caught up when its composition time plus this exceeds currentTime:
         * at currentTime 100 ms a frame at 96 ms qualifies (101 > 100), but one at 95 ms does not
         * (100 is not greater than 100).
         */
        private val LOOKAHEAD_DURATION = MediaTime.MilliSecond(5)
    }

    /**
     * Shared by the encoder thread and every decoder thread; it is created in setupDecoders, so
     * the failure path checks isInitialized before using it.
     */
    private lateinit var encoderLock: DecoderBarrier

    /**
     * Set at the start of writeVideo and cleared on both success and failure, so a second
     * writeVideo call while one runs fails its require.
     */
    private var isRunning = false

    private lateinit var videoTextureProgram: MaskedTextureProgram

    private lateinit var imageTextureProgram: MaskedTextureProgram

    private lateinit var backgroundProgram: TextureProgram

    /**
     * Filled in writeVideo before any texture or decoder is set up; endTimeOf, the debug logger
     * and reportVideoInfo all read it.
     */
    private lateinit var videoInfoMap: Map<Renderable.VideoRenderable, VideoInfo>

    /**
     * Replaced by normalizeRenderables and shrunk by renderFrame for self-removing images; the
     * texture maps are keyed by these objects, so any replacement must happen before
     * setupTextures.
     */
    private var renderables = renderableList

    /**
     * Composition clock owned by the encoder loop and advanced by frameInterval after each written
     * frame; decoder callbacks read it through isWithinLookahead.
     */
    private var currentTime: MediaTime = MediaTime.BEGINNING

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Despite the name, this holds the texture of images, frame sequences and videos alike, the
     * video ones being OES textures behind surfaceTextures.
     */
    private val imageTextureIds = mutableMapOf<Renderable, Int>()
    /**
     * Only renderables that carry a mask get an entry here.
     */
    private val decoderTextures = mutableMapOf<Renderable, MaskTexture>()

    private val surfaceTextures = mutableMapOf<Renderable.VideoRenderable, SurfaceTexture>()

    private val tempFiles = mutableListOf<File>()

    private val totalDuration = compositionConfig.totalDuration

    /**
     * Set in writeVideo to one second divided by the frame rate, about 33.3 ms at 30 fps.
     */
    private var frameInterval = MediaTime.INVALID

    private var frameRate = 30

    /**
     * Two-way map, so callbacks that get only a VideoDecoder can find its renderable through
     * getEntry.
     */
    private val decoders = BidirectionalMap<Renderable.VideoRenderable, VideoDecoder>()

    // keep audio frames dispatched in order
    private val audioListener = object : VideoDecoder.AudioBufferListener {
        // A single listener object serves all decoders, so this is the latest time seen across
        // every video, not per decoder.
        private var lastTime = MediaTime.INVALID

        override fun onAudioBuffer(
            videoDecoder: VideoDecoder,
            buffer: ByteBuffer,
            bufferInfo: MediaCodec.BufferInfo
        ) {
            // Rebases the decoder-local timestamp with the decoder's loop count, so buffers from
            // different videos and loops compare on one clock.
            val t = toCompositionTime(bufferInfo.presentationTime, videoDecoder)
            if (lastTime > t) {
                logDebugWithTag("dropping audio data provided not in order", "CompositableMovie")
                return
            }

            // Recorded before the validity check, so an invalid time also becomes the new lower
            // bound.
            lastTime = t

            if (!t.isValid()) {
                logDebugWithTag(
                    "dropping audio data aligned to negative presentation time",
                    "CompositableMovie"
                )
                return
            }

            logVerbose("submit audio frame at $t us", tag = "CompositableMovie")
            // Rewrites the timestamp in place so writeAudio stamps the sample at its composition
            // time.
            bufferInfo.presentationTime = t
            writeAudio(buffer, bufferInfo)
        }
    }

    /**
     * Written from decoder callbacks and read while converting times, hence the synchronized
     * wrapper; a missing entry counts as zero loops.
     */
    private val loopCountMap = Collections.synchronizedMap(mutableMapOf<VideoDecoder, Int>())

    /**
     * Counts rendered frames; every tenth one posts a progress update.
     */
    private var frameCounter = 0

    /**
     * One shared instance, so scheduleTick can remove a still-pending post before adding a new
     * one.
     */
    private val tickRunnable = Runnable { reportProgress() }

    /**
     * Creates a 2D texture through the image program, uploads the bitmap at mip level 0 and
     * unbinds; the GL context must already be current, which setupTextures ensures.
     */
    private fun uploadBitmap(bitmap: Bitmap, recycleBitmap: Boolean): Int {
        val textureHandle = imageTextureProgram.generateTexture()
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        media.player.gles.core.GlUtils.checkGlError("texImage2D")
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        if (recycleBitmap) {
            bitmap.recycle()
        }

        return textureHandle
    }

    /**
     * Clears to opaque white, then draws every renderable in list order, so later entries are
     * painted over earlier ones using the blend set in enableBlend.
     */
    private fun renderFrame() {
        inputSurface.makeCurrent()
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        for (renderable in renderables) {
            if (renderable is Renderable.ShaderRenderable) {
                // Shader renderables draw themselves from the time in seconds and have no texture
                // entry, which is why they skip the lookup below.
                renderable.draw(currentTime.timeInSecond)
                continue
            }

            // All of these renderable will use their own texture
            // get the associated texture
            val textureId = imageTextureIds[renderable]!!

            val mask = decoderTextures[renderable]

            val program = when (renderable) {
                is Renderable.VideoRenderable -> {
                    val surfaceTexture = surfaceTextures[renderable]!!
                    // Latches the newest frame the decoder has written into this video's OES
                    // texture.
                    surfaceTexture.updateTexImage()
                    videoTextureProgram
                }
                is Renderable.ImageRenderable -> {
                    // Only the masked program receives the entry from decoderTextures, so a mask
                    // on an image without edge smoothing is not applied here.
                    if (renderable.edgeSmoothEnabled) {
                        imageTextureProgram
                    } else {
                        backgroundProgram
                    }
                }
                is Renderable.FrameSequenceRenderable -> {
                    // A new bitmap is fetched for the current millisecond and re-uploaded into the
                    // same texture on every frame.
                    val bitmap = renderable.source(currentTime.timeInMilli)
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
                    imageTextureProgram
                }
                else -> null
            }
            // The mask may be null here for renderables without one.
            if (program is MaskedTextureProgram) {
                program.renderWithMask(currentTime.timeInMicro, renderable, textureId, mask)
            } else {
                program?.render(currentTime.timeInMicro, renderable, textureId)
            }
            program?.draw()

            if (renderable is Renderable.ImageRenderable && renderable.selfRemovalAfterRendered) {
                // Assigns a new list while the loop keeps iterating the old one, so the image is
                // drawn in this frame and left out from the next; its texture entry stays in
                // imageTextureIds.
                renderables = renderables - renderable
            }
        }
    }

    /**
     * Subtracts the renderable's start time and adds one trimmed length per completed loop: start
     * 2 s, end 7 s, two loops and time 3 s give (7−2)×2+1 = 11 s; with no loops recorded the
     * result is just time minus start.
     */
    private fun toCompositionTime(time: MediaTime, videoDecoder: VideoDecoder): MediaTime {
        val renderable = decoders.getEntry(videoDecoder)!!.item1
        val completedLoopCount = loopCountMap[videoDecoder] ?: 0
        val subTime = time - renderable.startTime

        return (if (completedLoopCount == 0) subTime else {
            (renderable.endTimeOf() - renderable.startTime) * completedLoopCount + subTime
        })
    }

    /**
     * Uses the timestamp of the decoder's most recently reported frame.
     */
    private fun decoderCompositionTime(videoDecoder: VideoDecoder): MediaTime {
        return toCompositionTime(videoDecoder.lastPresentationTimeUs, videoDecoder)
    }

    /**
     * An explicit end time wins; otherwise the file's duration from videoInfoMap is used.
     */
    private fun Renderable.VideoRenderable.endTimeOf(): MediaTime {
        return endTime
            ?: videoInfoMap[this]?.duration
            ?: throw IllegalStateException("cannot decide end time")
    }

    /**
     * Returns a builder lambda that runs only when the error log is built; each section has its
     * own try, so one failing does not stop the other or the error report.
     */
    private fun createDebugInfoLogger(): MetadataBuilder.() -> Unit {
        return {
            try {
                addSection("video_decoder_info") {
                    for ((vr, info) in videoInfoMap) {
                        val decoder = decoders.getEntry(vr)!!.item2
                        val name = "video${decoder.name}"
                        put("${name}_start", vr.startTime.timeInMilli)
                        put("${name}_end", vr.endTime?.timeInMilli)
                        put("${name}_mute", vr.mute)
                        setAll(
                            "${name}_videoTrackInfo" to info.videoTrackInfo.toString(),
                            "${name}_audioTrackInfo" to info.audioTrackInfo.toString()
                        )
                    }
                }
            } catch (exception: Exception) {
                // skip
            }

            try {
                addSection("decoder_capability") {
                    for ((vr, decoder) in decoders.getEntries()) {
                        val name = "codec${decoder.name}-cap"
                        val info = videoInfoMap[vr] ?: continue
                        val mimeType = info.videoTrackInfo.mime
                        put("${name}_mime", mimeType)

                        // A separate decoder of the same MIME type is created only to describe its
                        // capabilities and is then released.
                        val codec = MediaCodec.createDecoderByType(mimeType)
                        for ((k, v) in codec.describeCodec(info.videoTrackInfo.mime,
                            info.width)) {
                            put("${name}_$k", v)
                        }
                        codec.release()
                    }
                }
            } catch (exception: Exception) {
                // skip
            }
        }
    }

    private fun isWithinLookahead(time: MediaTime) =
        time + LOOKAHEAD_DURATION > currentTime

    /**
     * Each stopped decoder counts as caught up, and with no video renderables the check is always
     * true, so image-only compositions never wait.
     */
    private fun allDecodersCaughtUp() =
        decoders.getSecondItems().all {
            !it.isAlive || isWithinLookahead(decoderCompositionTime(it))
        }

    private fun logRenderableInfo() {
        logProperties {
            addSection("renderable_info") {
                renderables.groupBy { r -> r::class.java }.forEach { (clazz, list) ->
                    put("num_of_${clazz.renderableName()}", list.size)
                }
            }
        }
    }

    private fun logFrameStart() {
        val logMessage = buildString {
            append("Start to encode new frame on ${currentTime.timeInMilli} ms")
            for (decoder in decoders.getSecondItems()) {
                val timeString =
                    "\n[Decoder ${decoder.name}] at ${decoder.lastPresentationTimeUs.timeInMilli} ms"
                append(timeString)
                if (!decoder.isAlive) {
                    append(", done")
                }
            }
        }

        logVerbose(logMessage, tag = "CompositableMovie")
    }

    @SuppressLint("Recycle")
    private fun setupTextures() {
        inputSurface.makeCurrent()
        videoTextureProgram = MaskedTextureProgram(
            compositionConfig.width.toFloat(), compositionConfig.height.toFloat(),
            TextureTarget.GL_TEXTURE_EXTERNAL_OES
        )
        imageTextureProgram = MaskedTextureProgram(
            compositionConfig.width.toFloat(), compositionConfig.height.toFloat(),
            TextureTarget.GL_TEXTURE_2D
        )
        backgroundProgram = TextureProgram(
            compositionConfig.width.toFloat(), compositionConfig.height.toFloat(),
            TextureTarget.GL_TEXTURE_2D
        )

        for (renderable in renderables) {

            if (renderable.mask != null) {
                // Each mask becomes its own 2D texture, uploaded before the renderable's main
                // texture.
                val texture =
                    uploadBitmap(renderable.mask.getBitmap(), renderable.mask.recycleAfterBind)
                decoderTextures[renderable] =
                    MaskTexture(texture, TextureTarget.GL_TEXTURE_2D, renderable.mask)
            }

            val textureId = when (renderable) {
                is Renderable.ImageRenderable -> {
                    uploadBitmap(renderable.getBitmap(), renderable.recycleAfterBind)
                }
                is Renderable.FrameSequenceRenderable -> {
                    imageTextureProgram.generateTexture()
                }
                is Renderable.VideoRenderable -> {
                    // The SurfaceTexture built on the OES texture is where the decoder will
                    // deliver frames; all of them are released in releaseSurfaces.
                    videoTextureProgram.generateTexture().also {
                        val surfaceTexture = SurfaceTexture(it)
                        surfaceTextures[renderable] = surfaceTexture
                    }
                }
                else -> null
            }
            if (textureId != null) {
                imageTextureIds[renderable] = textureId
            }

            if (renderable is Renderable.ShaderRenderable) {
                renderable.initProgram()
            }
        }
    }

    private fun createDecoder(
        decoderName: String,
        videoFile: AndroidMediaFile,
        surface: Surface,
        frameCallback: VideoDecoder.FrameCallback,
        audioBufferAvailableListener: VideoDecoder.AudioBufferListener,
        loop: Boolean
    ): VideoDecoder {
        // Any construction failure is wrapped with the decoder name, logged and rethrown, so
        // writeVideo's catch handles it.
        try {
            val videoDecoder = VideoDecoder(
                decoderName,
                videoFile,
                surface,
                frameCallback,
                audioBufferAvailableListener
            )
            logDebugWithTag(
                "the length of video ${decoderName}: ${videoDecoder.durationUs / 1000f} ms",
                "CompositableMovie"
            )
            videoDecoder.setLoopMode(loop)
            return videoDecoder
        } catch (e: Exception) {
            val error = RuntimeException("failed to create VideoDecoder for $decoderName", e)
            logException(error)
            throw error
        }
    }

    private fun setupDecoders() {
        val frameCallback = object : VideoDecoder.FrameCallback {
            // Counts a new pass and seeks to the renderable's start unless it begins at the start
            // of the file.
            override fun onDecodeStart(videoDecoder: VideoDecoder) {
                val renderable = decoders.getEntry(videoDecoder)!!.item1
                incrementLoopCount(videoDecoder)

                if (renderable.startTime != MediaTime.BEGINNING) {
                    videoDecoder.seekTo(renderable.startTime)
                }

                logDebugWithTag(
                    "VideoDecoder-${videoDecoder.name} loopReset, startTime = ${renderable.startTime.timeInMilli} ms",
                    "CompositableMovie"
                )
            }

            // Handles three cases: at or past the end of a looping video it counts a loop and
            // seeks back; a frame within the lookahead waits on encoderLock until the encoder
            // clock moves past it or the decoder stops; a frame still behind returns at once so
            // decoding keeps catching up.
            override fun onFrameAvailable(videoDecoder: VideoDecoder) {
                val renderable = decoders.getEntry(videoDecoder)!!.item1

                val lastFrame = decoderCompositionTime(videoDecoder)
                if (videoDecoder.lastPresentationTimeUs >= renderable.endTimeOf() && renderable.loop) {
                    logDebugWithTag(
                        "VideoDecoder-${videoDecoder.name} hit endTime, loop to startTime = ${renderable.startTime.timeInMilli} ms",
                        "CompositableMovie"
                    )
                    incrementLoopCount(videoDecoder)
                    videoDecoder.seekTo(renderable.startTime)
                } else if (isWithinLookahead(lastFrame)) {
                    // lastFrame is fixed while currentTime moves, so each wake-up rechecks it
                    // against the encoder's newer clock.
                    do {
                        if (!videoDecoder.isAlive) {
                            break
                        }

                        logVerbose(
                            "VideoDecoder-${videoDecoder.name} frame ready, start waiting for render",
                            tag = "CompositableMovie"
                        )
                        encoderLock.awaitBarrier()
                    } while (isWithinLookahead(lastFrame))
                } else {
                    logVerbose(
                        "VideoDecoder-${videoDecoder.name} new frame," +
                                " need advance,${lastFrame.timeInMilli} ms,${currentTime.timeInMilli} ms",
                        tag = "CompositableMovie"
                    )
                }
            }

            override fun onFrameScheduled(videoDecoder: VideoDecoder, presentationTimeUsec: Long) {
            }

            override fun onEndOfStream(videoDecoder: VideoDecoder) {
                logDebugWithTag(
                    "no more frames from decoder-" + videoDecoder.name,
                    "CompositableMovie"
                )
                // Reports to encoderLock that this decoder will produce no more frames.
                encoderLock.decodeDone()
            }

            override fun onError(error: Throwable) {
                // Passes decoder errors to encoderLock so the waiting encoder thread can surface
                // them.
                encoderLock.fail(error)
            }
        }

        val videoRenderables = renderables.asSequence()
            .mapNotNull { it as? Renderable.VideoRenderable }
            .toList()

        // One barrier party per video renderable, matching the decoder threads started below.
        encoderLock = DecoderBarrier(videoRenderables.size)
        videoRenderables.forEachIndexed { i, renderable ->
            val videoFile = renderable.videoFile
            if (!videoFile.isOpenable()) {
                throw IllegalArgumentException("cannot find input video file: $videoFile")
            }

            val surfaceTexture = surfaceTextures[renderable]

            val threadName = "video-decoder-${i}"
            val decoderName = i.toString()
            val videoDecoder = createDecoder(
                decoderName,
                videoFile,
                Surface(surfaceTexture),
                frameCallback,
                audioListener,
                renderable.loop
            )
            // The initial seek happens before the decode thread starts.
            videoDecoder.seekTo(renderable.startTime)
            videoDecoder.setAudioEnabled(!renderable.mute)

            // Registered before its thread starts, since every callback looks up the renderable
            // here.
            decoders.put(renderable, videoDecoder)

            // Exceptions from decode go to encoderLock.fail instead of being lost on the
            // background thread.
            thread(name = threadName) {
                try {
                    videoDecoder.decode()
                } catch (e: Exception) {
                    encoderLock.fail(e)
                }
                logDebugWithTag("[thread] thread $threadName stopped", "CompositableMovie")
            }
        }
    }

    private fun reportProgress() {
        // Reports a percentage, for example 15 s into 60 s gives 25.
        listener?.onProgress(100 * (currentTime / totalDuration))
    }

    private fun cleanup() {
        // Stops decoders before releasing the surfaces they render into, then the encoder and temp
        // files; an exception here is only printed, not rethrown.
        try {
            releaseDecoders()
            releaseSurfaces()
            releaseEncoder()
            deleteTempFiles()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun releaseSurfaces() {
        for (surfaceTexture in surfaceTextures.values) {
            surfaceTexture.release()
        }
    }

    private fun enableBlend() {
        GLES20.glEnable(GLES20.GL_BLEND)
        // Blends for premultiplied alpha: the source is added over the destination scaled by one
        // minus source alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    private fun releaseDecoders() {
        for (decoder in decoders.getSecondItems()) {
            decoder.requestStop()
        }
    }

    private fun scheduleTick() {
        // Removing first keeps at most one progress update pending on the main thread.
        mainHandler.removeCallbacks(tickRunnable)
        mainHandler.post(tickRunnable)
    }

    private fun incrementLoopCount(videoDecoder: VideoDecoder) {
        loopCountMap[videoDecoder] = (loopCountMap[videoDecoder] ?: 0) + 1
    }

    // with more than one audible video, every video renderable is replaced by its normalized form
    private fun normalizeRenderables() {
        // Two unmuted videos give a count of 2 and every video is replaced, while a single unmuted
        // video leaves the list unchanged.
        val audibleVideoCount = renderables.count { it is Renderable.VideoRenderable && !it.mute }
        if (audibleVideoCount <= 1) {
            return
        }

        renderables = renderables.map { (it as? Renderable.VideoRenderable)?.normalized() ?: it }
    }

    /** Two or more audible videos can't share the one audio track, so each one's normal form is silent. */
    private fun Renderable.VideoRenderable.normalized() = mutedCopy()

    private fun deleteTempFiles() {
        for (file in tempFiles) {
            file.delete()
        }
    }

    private fun reportVideoInfo() {
        // Wrapped so that analytics failures cannot fail an export that has already finished.
        tryOrNull(true) {
            val analyticsLogger = ServiceLocator[AnalyticsEvents::class.java]
            for (entry in videoInfoMap) {
                val (rn, info) = entry

                // Rotation falls back to 0 when the track format cannot supply it.
                val rotation = tryOrNull {
                    info.videoTrackInfo.mediaFormat.getInteger(MediaFormat.KEY_ROTATION)
                } ?: 0

                val largerSize = max(info.width, info.height)

                analyticsLogger.shareVideoCollage(
                    max_dimen = largerSize.toString(),
                    width = info.width.toString(),
                    height = info.height.toString(),
                    frame_rate = info.frameRate.toString(),
                    codec_type = info.videoTrackInfo.mime,
                    rotation = rotation.toString(),
                    original_duration = info.duration.timeInSecondInt.toString(),
                    trimmed_duration = (rn.endTimeOf() - rn.startTime).timeInSecondInt.toString()
                )
            }
        }
    }

    @Throws(FailToConfigureException::class, IOException::class, InterruptedException::class)
    @Suppress("LongMethod")
    fun writeVideo(outputFile: File) {
        // Fails with IllegalArgumentException when a write is already running.
        require(!isRunning) { "The encoder is running already" }
        isRunning = true

        // Listener callbacks are posted to the main looper, not called on the encoder thread.
        mainHandler.post { listener?.onStart() }
        logDebugWithTag("start writing video to " + outputFile.absolutePath, "CompositableMovie")
        logRenderableInfo()

        try {
            // Must run before videoInfoMap and the textures are built, since both are keyed by the
            // renderable objects.
            normalizeRenderables()

            val videoRenderables = renderables.filterIsInstance<Renderable.VideoRenderable>()
            videoInfoMap =
                videoRenderables.map { it to VideoInfoReader.loadVideoInfo(it.videoFile).blockingGet()!! }
                    .toMap()

            val frameRate = compositionConfig.framesPerSecond.let { fr ->
                when (fr) {
                    -1 -> videoInfoMap.values.maxByOrNull { it.frameRate }?.frameRate
                        ?: throw IllegalArgumentException()
                    else -> fr
                }
            }.also {
                this.frameRate = it
            }

            frameInterval = MediaTime.Second(1) / frameRate

            // Takes the audio format of the first unmuted video; after normalization at most one
            // is unmuted, and null means no audio track.
            val audioFormat = videoInfoMap.entries.firstOrNull { !it.key.mute }?.value?.audioTrackInfo?.mediaFormat

            logProperties {
                addSection("video_encoder_config") {
                    setAll(
                        "mime_type" to compositionConfig.videoMimeType,
                        "width" to compositionConfig.width,
                        "height" to compositionConfig.height,
                        "video_bitrate" to compositionConfig.videoBitRate,
                        "frame_rate" to frameRate,
                        "audio_media_format" to audioFormat.toString()
                    )
                }
            }

            configureEncoder(
                compositionConfig.videoMimeType, compositionConfig.width,
                compositionConfig.height, compositionConfig.videoBitRate,
                frameRate, outputFile, audioFormat
            )

            // The encoder must be configured before this point because setupTextures draws on its
            // input surface.
            enableBlend()
            setupTextures()
            setupDecoders()

            encoderLock.awaitError()

            var continueEncoding = true
            while (continueEncoding) {
                // Keeps rendering while every decoder is caught up; once one lags, control drops
                // to the outer loop to wait.
                while (allDecodersCaughtUp()) {
                    logFrameStart()

                    // periodically update UI
                    if (frameCounter++ % 10 == 0) {
                        scheduleTick()
                    }

                    // Pulls pending encoder output before the next frame is submitted.
                    drainEncoder(false)
                    renderFrame()
                    logVerbose("submit frame at $currentTime us", tag = "CompositableMovie")
                    writeFrame(currentTime)
                    currentTime += frameInterval

                    // Ends after writing the last frame not past totalDuration: at 30 fps for 1 s,
                    // frames go out at 0, 33.3 ms and so on through about 1 s.
                    if (currentTime > totalDuration) {
                        releaseDecoders()
                        continueEncoding = false
                        break
                    }
                }

                // guard for early terminated
                if (continueEncoding) {
                    encoderLock.releaseAndWait()
                }
            }

            // Drains with end of stream after the last frame so the encoder flushes everything.
            drainEncoder(true)

            // Unblocks decoder threads still waiting in onFrameAvailable now that no more frames
            // will be rendered.
            encoderLock.releaseWaiters()

            cleanup()

            mainHandler.post { listener?.onFinished(outputFile) }
            reportVideoInfo()

            isRunning = false
        } catch (e: Exception) {
            // Cleans up and resets isRunning before rethrowing, so a later writeVideo call is not
            // refused.
            cleanup()
            isRunning = false
            // Does not spin like releaseWaiters: after a decoder error the barrier action may
            // never park, and the export must still fail instead of hanging here.
            if (::encoderLock.isInitialized) {
                encoderLock.releaseIfParked()
            }
            // Attaches the decoder and codec details from createDebugInfoLogger to the error log.
            logException(e, Logger.Level.ERROR, createDebugInfoLogger())
            throw e
        }

        logDebugWithTag("[thread] encoder thread stopped", "CompositableMovie")
    }
}
