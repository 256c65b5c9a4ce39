/*
 * Shared base for sources that decode through Glide. Subclasses supply a RequestBuilder via
 * requestGlide, and awaitResult submits it, records the pending FutureTarget under the caller's
 * requestId and blocks until the result arrives. A separate cancel call with that id aborts the
 * wait. The entry is removed by the listener, the finally block or cancel, whichever runs first;
 * later removals are no-ops.
 */
package com.garviria.renrenex.image.elrodor.source

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.util.debug.logDebugWithTag
import java.util.Collections

abstract class GlideImageFactory : ImageSource {

    /**
     * Synchronized because cancel and awaitResult reach it from separate calls. A repeated
     * requestId overwrites the earlier target, so cancel only reaches the latest one.
     */
    private val requestMap = Collections.synchronizedMap(mutableMapOf<String, FutureTarget<DataHolder<*>>>())

    override fun cancel(requestId: String) {
        val target = requestMap[requestId]
        // cancel(true) gives false when the load already finished or the id was never registered;
        // in that case only the map entry is dropped.
        val cancelled = target?.cancel(true) ?: false
        if (cancelled) logDebugWithTag("RequestId [$requestId] canceled", "GlideImageFactory")
        requestMap.remove(requestId)
    }

    abstract fun requestGlide(url: String): RequestBuilder<DataHolder<*>>

    protected fun awaitResult(requestId: String, url: String, displaySize: DisplaySize): DataHolder<*> {
        // Drops the pending request once Glide finishes, either way
        val listener = object : RequestListener<DataHolder<*>> {
            private fun removeRequest() {
                requestMap.remove(requestId)
            }

            override fun onResourceReady(
                resource: DataHolder<*>,
                model: Any,
                target: Target<DataHolder<*>>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                removeRequest()
                // Returning false lets Glide still deliver the resource to the future target, so
                // get() can complete.
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<DataHolder<*>>,
                isFirstResource: Boolean
            ): Boolean {
                removeRequest()
                return false
            }
        }

        val requestBuilder = requestGlide(url)
            .addListener(listener)

        val target = when {
            with(DisplaySize) { displaySize.isSpecified() } -> {
                if (displaySize.isExactSize) {
                    requestBuilder.downsample(DownsampleStrategy.CENTER_INSIDE)
                        .submit(displaySize.width, displaySize.height)
                } else {
                    requestBuilder.downsample(DownsampleStrategy.FIT_CENTER)
                        .submit(displaySize.width, displaySize.width)
                }
            }
            else -> requestBuilder.submit()
        }

        requestMap[requestId] = target
        try {
            // Blocks the calling thread; a failed load surfaces as an exception from get(), and a
            // cancelled one as a cancellation exception.
            return target.get()
        } finally {
            requestMap.remove(requestId)
        }
    }
}
