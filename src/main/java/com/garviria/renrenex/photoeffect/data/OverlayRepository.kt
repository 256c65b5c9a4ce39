/*
 * Serves the overlay list of an EffectStore, choosing by connectivity on each call. Offline it
 * returns the bundled presets; online it reads through an EffectDiskStore that is handed the
 * server fetch and the cache parser. Server errors and null replies become an empty response
 * rather than being thrown, and an empty converted list also falls back to the presets. refresh
 * stops the disk store, and isDownloaded blocks on getEffects to look up an id.
 */
package com.garviria.renrenex.photoeffect.data

import app.effect.preset.EffectDiskStore
import app.effect.preset.EffectStore
import app.effect.preset.OverlayPresetSource
import com.garviria.renrenex.content.store.repository.SuspendingStatusFetcher
import com.garviria.renrenex.photoeffect.effect.FilterEffect
import com.garviria.renrenex.photoeffect.effect.FilterType
import com.garviria.renrenex.photoeffect.effect.RemoteEffectData
import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logException
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import connectivity.NetworkState
import effect.api.OverlayEffectListsResponse
import effect.api.OverlayEffectResponse
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.rx2.rxSingle

/**
 * The overlay effects: the server's overlay packs (kept in a disk cache), or the bundled overlay
 * presets when offline or when the server gives none. The overlay counterpart of [FilterRepository].
 */
class OverlayRepository(
    private val presetSource: OverlayPresetSource,
    private val configLoader: SuspendingStatusFetcher,
    private val networkState: NetworkState,
    private val overlayEffectFilePath: String,
    private val gson: Gson,
) : EffectStore {
    /**
     * The store gets the fetch and parse functions as references; EffectDiskStore decides when it
     * calls each one.
     */
    private val diskCache = EffectDiskStore(
        diskCacheFilePath = overlayEffectFilePath,
        gson,
        ::getOverlaysFromServer,
        ::readDiskCache,
    )

    /**
     * All packs merge into one list, each overlay keeping its pack's tag name.
     */
    private fun convertResponse(effectResponse: List<OverlayEffectListsResponse>): List<FilterEffect> {
        // Packs are flattened in order: packs of 3 and 2 overlays give 5 effects, and the first
        // three are tagged with the first pack's name.
        return effectResponse.map { effectListsResponse ->
            val packName = effectListsResponse.tag.name
            // Remote overlays have no bundled resources, so the three resource fields are -1 and
            // the display name, pack and image URL travel in remoteData; the overlay's name
            // becomes the id that isDownloaded matches.
            effectListsResponse.filters.map { overlayResponse ->
                FilterEffect(
                    id = overlayResponse.name,
                    filterType = FilterType.fromKey(overlayResponse.effect.type),
                    effectNameResId = -1,
                    categoryId = -1,
                    thumbnailResource = -1,
                    defaultIntensity = overlayResponse.effect.params.intensity,
                    isVip = overlayResponse.isVip,
                    remoteData = RemoteEffectData(
                        displayName = overlayResponse.displayName,
                        categoryName = packName,
                        imageUrl = overlayResponse.effect.params.imageUrl,
                    )
                )
            }
        }.flatten()
    }

    private suspend fun fetchFromRemote(): List<FilterEffect> {
        val response = diskCache.getResult()

        val result = convertResponse(response.result)
        // An empty list, including the empty response a failed fetch produces, calls start on the
        // disk store and returns the bundled presets instead.
        if (result.isEmpty()) {
            diskCache.start()
            return presetSource.overlays
        }

        return result
    }

    private suspend fun getOverlaysFromServer(): OverlayEffectResponse {
        return withContext(Dispatchers.IO) {
            try {
                // A null status counts as no overlays, the same as an exception.
                configLoader.fetchStatus() ?: OverlayEffectResponse(emptyList())
            } catch (e: Exception) {
                logException(
                    DebugException("Failed to get overlays from server: $e"),
                    Logger.Level.ERROR,
                    null
                )
                OverlayEffectResponse(emptyList())
            }
        }
    }

    private suspend fun readDiskCache(content: String): OverlayEffectResponse {
        // Gson throws on malformed cache text; nothing here catches it.
        return gson.fromJson(
            content,
            object : TypeToken<OverlayEffectResponse>() {}.type
        )
    }

    override fun isDownloaded(id: String): Boolean {
        // Blocks the calling thread until the full list loads, which online may include a server
        // request.
        return getEffects().blockingGet().any { id == it.id }
    }

    override fun refresh(): Single<Unit> = rxSingle(Dispatchers.IO) {
        diskCache.stop()
    }

    override fun getEffects(): Single<List<FilterEffect>> = rxSingle(Dispatchers.IO) {
        when (networkState.isConnected()) {
            false -> presetSource.overlays
            true -> fetchFromRemote()
        }
    }
}
