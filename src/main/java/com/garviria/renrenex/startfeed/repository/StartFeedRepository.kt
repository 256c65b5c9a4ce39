/*
 * Loads the start feed by GraphQL and maps it to Feed items behind a store from
 * SingletonStoreUtil. The server loader posts the query on the IO dispatcher, then Gson and
 * FeedResponseMapper convert the response. fetchFeeds wraps the store in an RxJava Single.
 */
package com.garviria.renrenex.startfeed.repository

import app.feed.Feed
import app.network2.GraphqlApi
import com.garviria.util.SingletonStoreUtil
import com.garviria.util.getFresh
import com.garviria.util.invokeAndAwait
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import feed.mapper.FeedRepository
import feed.mapper.FeedResponseMapper
import http.startFeedQuery
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.rxSingle
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.await
import startfeed.model.StartFeed

class StartFeedRepository(
    private val gson: Gson,
    private val feedModelTranslator: FeedResponseMapper,
    retrofit: Retrofit
) : FeedRepository {

    /**
     * The store receives the server loader as its fetch function, and fetchFeeds reads through the
     * store.
     */
    private val feedCache = SingletonStoreUtil.buildStore(::getStartFeedFromServer)
    private val api = retrofit.create(GraphqlApi::class.java)

    private suspend fun getStartFeedFromServer(): List<Feed> = withContext(Dispatchers.IO) {
        val query = startFeedQuery()
        val response = api.postQuery(query).await()
        parseFeeds(response)
    }

    private fun parseFeeds(response: String): List<Feed> {
        val startFeed = gson.fromJson<StartFeed>(response, object : TypeToken<StartFeed>() {}.type)
        return when (startFeed) {
            // Gson returns null for empty input, which gives an empty list with no mapping call.
            null -> emptyList()
            else -> feedModelTranslator.mapFeeds(startFeed)
        }
    }

    override fun fetchFeeds(): Single<List<Feed>> = rxSingle(Dispatchers.IO) {
        feedCache.getFresh()
    }

    /**
     * runBlocking throws InterruptedException if the waiting thread is interrupted; the annotation
     * declares this for Java callers.
     */
    @Throws(InterruptedException::class)
    override fun release() {
        // Blocks the calling thread until invokeAndAwait on the store completes.
        runBlocking(Dispatchers.IO) {
            feedCache.invokeAndAwait()
        }
    }
}
