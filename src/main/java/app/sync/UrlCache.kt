package app.sync

import androidx.collection.e_2

object UrlCache {

    /**
     * Created with 200 and shared across the whole process.
     */
    private val urlCache = e_2<String, String>(200)

    /**
     * Any stored value counts as present.
     */
    fun containsBaseUrl(sourceUrl: String) = urlCache.c(sourceUrl) != null

    fun putBaseUrl(sourceUrl: String, baseUrl: String) {
        urlCache.d(sourceUrl, baseUrl)
    }

    fun getBaseUrl(sourceUrl: String) = urlCache.c(sourceUrl)
}
