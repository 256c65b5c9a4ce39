package com.garviria.renrenex.cameraeffect

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The camera of the camera effect screen (CameraX): binds the preview and a still capture to the
 * lifecycle it observes and takes photos. Unavailable until a camera has been bound.
 */
class ImageCaptureComponent : DefaultLifecycleObserver {
    private var lifecycleOwner: LifecycleOwner? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var previewView: PreviewView? = null

    override fun onCreate(owner: LifecycleOwner) {
        lifecycleOwner = owner
    }

    override fun onDestroy(owner: LifecycleOwner) {
        cameraProvider?.unbindAll()
        imageCapture = null
        previewView = null
        lifecycleOwner = null
    }

    fun isAvailable(): Boolean = imageCapture != null

    /**
     * Binds (again) the preview and the capture use case to the given camera; the previous binding
     * is released first. The screen binds from its onCreate, before this observer hears of it: the
     * preview's lifecycle owner (its activity) serves then.
     */
    suspend fun bindCamera(previewView: PreviewView, cameraSelector: CameraSelector) {
        val owner = lifecycleOwner ?: previewView.findViewTreeLifecycleOwner() ?: return
        val provider = cameraProvider ?: awaitCameraProvider(previewView).also { cameraProvider = it }
        val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
        val capture = ImageCapture.Builder().build()
        provider.unbindAll()
        provider.bindToLifecycle(owner, cameraSelector, preview, capture)
        this.previewView = previewView
        imageCapture = capture
    }

    /**
     * Takes one photo; the caller closes the returned frame.
     */
    suspend fun takePhoto(): ImageProxy {
        val capture = checkNotNull(imageCapture) { "No camera is bound" }
        val executor = ContextCompat.getMainExecutor(checkNotNull(previewView).context)
        return suspendCancellableCoroutine { continuation ->
            capture.takePicture(executor, object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    continuation.resume(image)
                }

                override fun onError(exception: ImageCaptureException) {
                    continuation.resumeWithException(exception)
                }
            })
        }
    }

    private suspend fun awaitCameraProvider(previewView: PreviewView): ProcessCameraProvider {
        val future = ProcessCameraProvider.getInstance(previewView.context)
        return suspendCancellableCoroutine { continuation ->
            future.addListener({
                try {
                    continuation.resume(future.get())
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }, ContextCompat.getMainExecutor(previewView.context))
        }
    }
}
