/*
 * Builds the start screen's item list from a fixed header, fetched feeds, connectivity and a
 * maintenance flag. Each connectivity emission drives the fetch: online starts a repository fetch
 * whose results are mapped to FeedItem and posted into feeds, while offline empties feeds. Any
 * change in the merged sources rebuilds the list through buildItems, which reads the current value
 * of each LiveData. Fetch subscriptions live in disposables until onCleared.
 */
package com.garviria.renrenex.startfeed.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garviria.renrenex.startfeed.FeedItem
import com.garviria.renrenex.startfeed.FooterItem
import com.garviria.renrenex.startfeed.HeaderItem
import com.garviria.renrenex.startfeed.StartFeedItem
import com.garviria.util.android.livedata.mergeDebounced
import com.garviria.util.android.livedata.mapOnComputation
import com.garviria.util.config.ExceptionConsts.CBServerMaintenanceException
import com.garviria.util.debug.logError
import connectivity.NetworkState
import app.feed.Feed
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import logging.EventLogger
import app.video.playback.StartFeedVideoStatusSnapshot
import feed.mapper.FeedRepository

class StartFeedViewModel(
    startFeedRepository: FeedRepository,
    userStateLiveData: LiveData<Boolean>,
    logger: EventLogger,
    phoneStatusRepository: NetworkState,
) : ViewModel() {
    private val repository: FeedRepository = startFeedRepository
    private val userState: LiveData<Boolean> = userStateLiveData
    private val logger: EventLogger = logger
    /**
     * Holds every fetch subscription so that clearing it in onCleared stops callbacks after the
     * view model is gone.
     */
    private val disposables = CompositeDisposable()

    private val phoneStatus: LiveData<Boolean>
    private val staticItems: LiveData<List<StartFeedItem<*>>>
    /**
     * Set true only by a maintenance error, and reset to false by the next successful fetch.
     */
    private val isUnderMaintenance = MutableLiveData(false)
    private val feeds = MediatorLiveData<List<FeedItem>>()

    val items: LiveData<List<StartFeedItem<*>>>

    private val feedMapper: (List<Feed>) -> List<FeedItem> = { feeds ->
        feeds.map { FeedItem(it) }
    }

    /**
     * Video status snapshots of the cells, keyed by cell id.
     */
    val cellsById = mutableMapOf<String, StartFeedVideoStatusSnapshot>()

    init {
        staticItems = MutableLiveData<List<StartFeedItem<*>>>().apply {
            value = listOf(HeaderItem(2))
        }
        phoneStatus = phoneStatusRepository.connectivityLiveData
        // userState is merged here but never read by buildItems, so it only triggers a rebuild.
        items = mergeDebounced(arrayOf(staticItems, userState, feeds, phoneStatus, isUnderMaintenance)).mapOnComputation {
            buildItems()
        }

        // Every true emission starts a new fetch, so a reconnect refetches; earlier subscriptions
        // stay in disposables until cleared.
        feeds.addSource(phoneStatus) { hasConnection ->
            if (hasConnection) {
                repository.fetchFeeds()
                        .map {
                            feedMapper(it)
                        }
                        .subscribe(
                                {
                                    isUnderMaintenance.postValue(false)
                                    feeds.postValue(it)
                                },
                                ::onStartFeedFetchingError
                        )
                        .addTo(disposables)
            } else {
                // Assigns directly, while the fetch callbacks use postValue, which may be called
                // from any thread.
                feeds.value = emptyList()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Gives "-1" both when feeds has no value yet and when no uuid matches.
     */
    fun indexOfFeed(id: String): String = feeds.value?.indexOfFirst { it.feed.uuid == id }?.toString()
        ?: "-1"

    private fun buildItems(): List<StartFeedItem<*>> {
        val mutableItems = mutableListOf<StartFeedItem<*>>()

        val staticListItems = staticItems.value
        val feedListItems = feeds.value
        // A connectivity value not yet set counts as offline.
        val hasConnection = phoneStatus.value ?: false

        staticListItems?.let { mutableItems.addAll(it) }

        if (hasConnection && feedListItems?.isNotEmpty() == true) {
            mutableItems.apply {
                add(HeaderItem(3))
                addAll(feedListItems)
            }
        }

        if (isUnderMaintenance.value == true) {
            mutableItems.add(HeaderItem(10))
        }

        // staticItems always holds one header, so a footer is always appended; offline gives
        // [HeaderItem(2), FooterItem(false)].
        if (mutableItems.isNotEmpty()) {
            val hasFeeds = !feedListItems.isNullOrEmpty()
            mutableItems.add(FooterItem(hasFeeds))
        }

        return mutableItems
    }

    /**
     * Both branches post an empty list, so a failed fetch removes the feed section rather than
     * keeping stale items.
     */
    private fun onStartFeedFetchingError(throwable: Throwable) {
        if (throwable is CBServerMaintenanceException) {
            isUnderMaintenance.postValue(true)
            logError("failed getting start feed", throwable = throwable)
        } else {
            logger.recordException(throwable)
        }

        feeds.postValue(emptyList<Feed>().run { feedMapper(this) })
    }
}
