/*
 * Supplies filter effects either from bundled presets or from a server response held by an
 * EffectDiskStore, which receives this class's server fetch and JSON parser as callbacks. Offline,
 * getEffects returns the presets. Online, it converts the stored response, and if that yields
 * nothing it calls start on the store and returns the presets instead.
 */
package com.garviria.renrenex.photoeffect.data

import app.effect.preset.EffectDiskStore
import app.effect.preset.EffectRepository
import app.effect.preset.FilterPresetSource
import com.garviria.renrenex.content.store.repository.SuspendingConfigLoader
import com.garviria.renrenex.photoeffect.effect.FilterEffect
import com.garviria.renrenex.photoeffect.effect.FilterType
import com.garviria.renrenex.photoeffect.effect.RemoteEffectData
import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logException
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import connectivity.NetworkState
import effect.api.FilterEffectListsResponse
import effect.api.FilterEffectResponse
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.rx2.rxSingle

class FilterRepository(
    private val localDataSource: FilterPresetSource,
    private val remoteDataSource: SuspendingConfigLoader,
    private val phoneStatusRepository: NetworkState,
    private val diskCacheFilePath: String,
    private val gson: Gson,
) : EffectRepository {
    private val diskCache = EffectDiskStore(
        diskCacheFilePath = diskCacheFilePath,
        gson,
        ::getFilterFromServer,
        ::readDiskCache,
    )

    /**
     * Flattens the per-tag lists into one list: two tags with 3 and 2 filters give 5 effects, each
     * with its own tag's name as categoryName.
     */
    private fun convertResponse(effectResponse: List<FilterEffectListsResponse>): List<FilterEffect> {
        return effectResponse.map { effectListsResponse ->
            val packName = effectListsResponse.tag.name
            effectListsResponse.filters.map { filterResponse ->
                FilterEffect(
                    id = filterResponse.name,
                    filterType = FilterType.fromKey(filterResponse.effect.type),
                    effectNameResId = -1,
                    categoryId = -1,
                    thumbnailResource = -1,
                    defaultIntensity = filterResponse.effect.params.intensity,
                    isVip = filterResponse.isVip,
                    remoteData = RemoteEffectData(
                        displayName = filterResponse.displayName,
                        categoryName = packName,
                        imageUrl = filterResponse.effect.params.imageUrl,
                    )
                )
            }
        }.flatten()
    }

    private suspend fun fetchFromRemote(): List<FilterEffect> {
        val response = diskCache.getResult()

        val result = convertResponse(response.result)
        // An empty conversion, from either no tags or tags with no filters, starts the store and
        // returns the presets.
        if (result.isEmpty()) {
            diskCache.start()
            return localDataSource.presets
        }

        return result
    }

    /**
     * Runs on the IO dispatcher. A null config or any Exception becomes an empty response, so this
     * never throws Exception to its caller.
     */
    private suspend fun getFilterFromServer(): FilterEffectResponse {
        return withContext(Dispatchers.IO) {
            try {
                remoteDataSource.fetchConfigData() ?: FilterEffectResponse(emptyList())
            } catch (e: Exception) {
                logException(
                    DebugException("Failed to get filter filter from server: $e"),
                    Logger.Level.ERROR,
                    null
                )
                FilterEffectResponse(emptyList())
            }
        }
    }

    /**
     * Gson parses the cached text into a FilterEffectResponse, using a TypeToken for the target
     * type.
     */
    private suspend fun readDiskCache(content: String): FilterEffectResponse {
        return gson.fromJson(
            content,
            object : TypeToken<FilterEffectResponse>() {}.type
        )
    }

    override fun isDownloaded(id: String): Boolean {
        // Blocks the calling thread until getEffects finishes, which can involve the store when
        // online; ids must match exactly.
        return getEffects().blockingGet().any { id == it.id }
    }

    override fun refresh(): Single<Unit> = rxSingle(Dispatchers.IO) {
        diskCache.stop()
    }


    /**
     * The connection check runs again on each subscription, so the same Single can return presets
     * once and remote effects the next time.
     */
    override fun getEffects(): Single<List<FilterEffect>> = rxSingle(Dispatchers.IO) {
        when (phoneStatusRepository.isConnected()) {
            false -> localDataSource.presets
            true -> fetchFromRemote()
        }
    }
}
