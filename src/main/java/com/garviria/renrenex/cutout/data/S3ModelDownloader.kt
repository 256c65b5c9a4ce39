/*
 * Downloads the cutout model from a fixed S3 bucket and key into a local file and reports progress
 * as an Observable of percentages. downloadModel wraps runDownload in an Observable that emits 0,
 * then listener-based percentages as bytes arrive, then 100 and completion once the file is
 * written. Credentials come from native methods in the keys library, which the companion loads.
 */
package com.garviria.renrenex.cutout.data

import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.GetObjectRequest
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.subscribeIoObservable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.io.File
import java.io.InputStream

class S3ModelDownloader {

    companion object {
        init {
            // The external key methods at the bottom depend on this native library being loaded
            // first.
            System.loadLibrary("keys")
        }

        private fun runDownload(downloader: S3ModelDownloader, filePath: String, emitter: ObservableEmitter<Int>) {

            var totalTransferred = 0L

            emitter.onNext(0)

            val s3Client = AmazonS3Client(S3CredentialsProvider(downloader), Region.getRegion(Regions.US_EAST_2))
            try {
                val getRequest = GetObjectRequest(BUCKET_NAME, KEY)

                // Progress needs the total size; if the metadata request fails, the fallback value
                // below keeps the division working.
                val contentLength = try {
                    s3Client.getObjectMetadata(BUCKET_NAME, KEY).contentLength
                } catch (e: Exception) {
                    // Fall back to a known model size if the metadata can't be retrieved
                    recordException(e)
                    8463380L
                }
                
                getRequest.setGeneralProgressListener { progressEvent ->
                    totalTransferred += progressEvent.bytesTransferred

                    // Percentage from the running byte count: for example, 4,231,690 of 8,463,380
                    // bytes gives 50, and integer division rounds down.
                    val progress = (totalTransferred * 100 / contentLength).toInt()
                    emitter.onNext(progress)
                }

                // use closes the S3 stream after writeStream finishes, even when copying throws.
                s3Client.getObject(getRequest).objectContent.use { stream ->
                    downloader.writeStream(stream, filePath)
                }
                emitter.onNext(100)
                emitter.onComplete()

            } catch (e: Exception) {
                recordException(e)
                emitter.onError(e)
            } finally {
                // This runs on both success and failure, so the client is shut down on every path.
                s3Client.shutdown()
            }
        }

        private const val BUCKET_NAME = "project-ml-model"
        private const val KEY = "cutout/cutout.tflite"
    }


    /**
     * Overwrites any existing file at path with the full contents of the stream.
     */
    private fun writeStream(input: InputStream, path: String) {
        File(path).outputStream().use { output ->
            input.copyTo(output)
        }
    }

    fun downloadModel(filePath: String): Observable<Int> {
        // runDownload blocks the subscribing thread for the whole transfer.
        return Observable.create<Int> {
            runDownload(this, filePath, it)
        }.subscribeIoObservable()
    }

    external fun getAWSAccessKeyId(): String

    external fun getAWSSecretKey(): String
}
