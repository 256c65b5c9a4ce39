/*
 * Contract for loading feeds asynchronously and releasing the resources behind them.
 */
package feed.mapper

import app.feed.Feed
import io.reactivex.Single

interface FeedRepository {

    fun fetchFeeds(): Single<List<Feed>>

    @Throws(InterruptedException::class)
    fun release()
}
