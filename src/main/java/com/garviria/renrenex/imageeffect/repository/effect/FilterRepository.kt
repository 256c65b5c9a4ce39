/*
 * Supplies the list of effect filters. When the phone is offline it uses the bundled local
 * filters; otherwise it uses server data read through a disk-backed store. That store is given
 * getFilterFromServer as its fetcher and readDiskCache as its parser, and fetchFromRemote turns
 * its result into EffectFilter entries through toFilterList. hasFilter and findFilter block on
 * getFilterList, so the calling thread waits until the list has been read.
 */
package com.garviria.renrenex.imageeffect.repository.effect

import G6.EffectRepository
import G6.FilterLocalDataSource
import G6.FilterRemoteDataSource
import G6.FilterResource
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.effect.preset.EffectDiskStore as FilterCache
import com.garviria.renrenex.photoeffect.effect.FilterType
import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logException
import connectivity.NetworkState as PhoneStatusRepository
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxSingle
import kotlinx.coroutines.withContext
import s6.EffectFilter
import s6.Filter
import V2.EffectGroup
import V2.EffectListResponse

class FilterRepository(
    private val localDataSource: FilterLocalDataSource,
    private val remoteDataSource: FilterRemoteDataSource,
    private val phoneStatusRepository: PhoneStatusRepository,
    private val diskCacheFilePath: String,
    private val gson: Gson
) : EffectRepository {

    /**
     * Both loaders are passed in as function references, and this class never calls them directly;
     * it only reaches them through the cache.
     */
    private val cache = FilterCache(
        diskCacheFilePath,
        gson,
        ::getFilterFromServer,
        ::readDiskCache
    )

    private suspend fun fetchFromRemote(): List<Filter> {

        val effectResponse = cache.getResult()

        // If conversion yields no filters, the store's start is called and the local filters are
        // returned. The return inside the also lambda is non-local and exits fetchFromRemote
        // itself.
        return toFilterList(effectResponse.groups).also { filters ->

            // Nothing usable came back: fall back to the bundled local filters
            if (filters.isEmpty()) {
                cache.start()
                return localDataSource.getFilters()
            }
        }
    }

    private suspend fun getFilterFromServer(): EffectListResponse =
        withContext(Dispatchers.IO) {
            try {
                remoteDataSource.fetchEffects()
            } catch (e: Exception) {
                logException(DebugException("Failed to get filter filter from server: $e"), Logger.Level.ERROR, null)
                EffectListResponse(emptyList())
            }
        }

    private suspend fun readDiskCache(text: String): EffectListResponse =
        gson.fromJson(text, object :
            TypeToken<EffectListResponse>() {}.type
        )

    /**
     * Blocks the caller until the full list is loaded, then answers true if any filter carries
     * this id.
     */
    override fun hasFilter(id: String): Boolean =
        getFilterList().blockingGet().any { id == it.id }

    override fun refresh(): Single<Unit> =
        rxSingle(Dispatchers.IO) {
            cache.stop()
        }

    override fun getFilterList(): Single<List<Filter>> =
        rxSingle(Dispatchers.IO) {
            // Connectivity is checked before the cache is touched, so while offline neither the
            // server nor the disk store is consulted.
            if (!phoneStatusRepository.isConnected()) {
                return@rxSingle localDataSource.getFilters()
            }
            return@rxSingle fetchFromRemote()
        }

    /**
     * Blocks like hasFilter. A null id matches only a filter whose id is null; otherwise it
     * returns the first match or null.
     */
    override fun findFilter(id: String?): Filter? =
        getFilterList().blockingGet().firstOrNull { it.id == id }

    private fun toFilterList(effectResponse: List<EffectGroup>): List<Filter> =
        effectResponse
            .flatMap { effectGroup ->
                val groupId = effectGroup.header.id
                // Every item in a group gets that group's header id as its group.
                val items = effectGroup.items
                items
                    .mapNotNull { item ->
                        val resource = FilterResource(
                            item.meta.file.url,
                            item.checksum
                        )

                        val type = FilterType.fromKey(item.meta.type)

                        // When fromKey returns null the item is dropped by mapNotNull. For
                        // example, three items with one unresolved type produce two filters.
                        type?.run {
                            EffectFilter(
                                item.id,
                                item.meta.file.version,
                                item.name,
                                groupId,
                                this,
                                resource
                            )
                        }
                    }
            }
}
