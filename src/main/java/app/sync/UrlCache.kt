/*
 * Process-wide LRU map from source URL to base URL, holding at most 200 entries.
 */
package app.sync

import androidx.collection.LruCache

object UrlCache {

    private val urlCache = LruCache<String, String>(200)

    /**
     * LruCache rejects null values, so a null get means the key is absent.
     */
    fun containsBaseUrl(sourceUrl: String) = urlCache.get(sourceUrl) != null

    fun putBaseUrl(sourceUrl: String, baseUrl: String) {
        urlCache.put(sourceUrl, baseUrl)
    }

    fun getBaseUrl(sourceUrl: String) = urlCache.get(sourceUrl)
}
