/*
 * Holds image-loading settings as an immutable data class and builds CBImageRequest objects from
 * them. Each with* method returns a copy with one setting changed and leaves the original
 * untouched. load passes the current settings into every request, along with a new
 * ChainedStopSignal wrapping the shared requestLifecycle. cancelLoading reaches a request only
 * through the ImageView tag, so it does nothing when the tag holds anything else.
 */
package com.garviria.renrenex.image.elrodor

import android.widget.ImageView
import app.stopsignal.ChainedStopSignal

/**
 * The configuration and manager of the resourcer and all the lifecycle management.
 */
data class ResourcerManager(
    private val backupPath: String = "",
    private val saveStrategy: SaveStrategy = SaveStrategy.DoNotSave,
    private val loadStrategy: LoadStrategy = LoadStrategy.NoBackup,
    private val fallbackPcAssetEnabled: Boolean = false,
    private val timeout: Long = -1L,
    private val requestLifecycle: ManagerLifecycle,
) {
    fun withBackupPath(path: String) = copy(backupPath = path)

    /**
     * A null argument keeps the current strategy, so a caller can change just one of the two.
     */
    fun withStrategies(
        saveStrategy: SaveStrategy? = null,
        loadStrategy: LoadStrategy? = null,
    ) = copy(
        saveStrategy = saveStrategy ?: this.saveStrategy,
        loadStrategy = loadStrategy ?: this.loadStrategy
    )

    fun cancelLoading(imageView: ImageView) {
        val tag = imageView.tag
        if (tag is CBImageRequest) {
            tag.stop()
        }
    }

    fun withFallbackPcAssetEnabled(enabled: Boolean): ResourcerManager {
        return copy(fallbackPcAssetEnabled = enabled)
    }

    fun load(url: String): CBImageRequest {
        return load(url, DisplaySize.UnsetDisplaySize)
    }

    fun load(url: String, size: DisplaySize): CBImageRequest {
        // Every request gets its own ChainedStopSignal built on the shared requestLifecycle.
        return CBImageRequest(
            url = url,
            displaySize = size,
            loadStrategy = loadStrategy,
            saveStrategy = saveStrategy,
            backupPath = backupPath,
            fallbackPcAssetEnabled = fallbackPcAssetEnabled,
            timeout = timeout,
            requestLifecycle = ChainedStopSignal(requestLifecycle)
        )
    }

    /**
     * The value is stored as given and handed to every request built afterwards.
     */
    fun withTimeout(timeoutInMilli: Long) = copy(timeout = timeoutInMilli)
}
