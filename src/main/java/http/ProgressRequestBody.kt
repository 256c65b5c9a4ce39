/*
 * Streams a file as an OkHttp request body in reads of up to 2048 bytes, reporting the fraction
 * sent to the listener after each read.
 */
package http

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.io.File

class ProgressRequestBody(private val file: File, private val contentType: MediaType?, private val listener: ProgressListener) : RequestBody() {
    /**
     * Read once at construction and shared by contentLength and the progress maths.
     */
    private val length = file.length()

    private fun reportProgress(transmittedBytesLength: Long) {
        // For example, 4096 of 8192 bytes gives 0.5. An empty file never reaches here because the
        // first read returns -1.
        val progress = transmittedBytesLength.toFloat() / length
        listener.onProgress(progress)
    }

    override fun contentLength() = length

    override fun contentType() = contentType

    override fun writeTo(bufferedSink: BufferedSink) {
        var bytesWritten = 0L
        file.source().use {
            while (true) {
                val read = it.read(bufferedSink.buffer, 2048L)
                if (read == -1L) {
                    break
                }
                bytesWritten += read
                // Flushes before reporting, so the count reflects bytes pushed out of the sink's
                // buffer.
                bufferedSink.flush()
                reportProgress(bytesWritten)
            }
        }
    }

    companion object

    interface ProgressListener {
        fun onProgress(progress: Float)
    }
}
