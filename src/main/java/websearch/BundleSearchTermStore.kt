/*
 * Keeps the last background and photo search terms and the last search segment as string entries
 * in the supplied Bundle, through the bundleString delegate.
 */
package websearch

import android.os.Bundle
import app.extras.BundleProvider
import app.extras.bundleString

private const val KEY_LAST_BG_SEARCH_TERM = "key_last_search_term_web_background"
private const val KEY_LAST_PHOTO_SEARCH_TERM = "key_last_search_term_web_photo"
private const val KEY_LAST_SEARCH_SEGMENT = "key_last_search_segment"

class BundleSearchTermStore(
    override val bundle: Bundle
) : BundleProvider, SearchTermStore {

    override var lastBackgroundSearchTerm by bundleString(KEY_LAST_BG_SEARCH_TERM, null)
    override var lastPhotoSearchTerm by bundleString(KEY_LAST_PHOTO_SEARCH_TERM, null)
    /**
     * Falls back to "STORE", while both search terms default to null.
     */
    override var lastSearchSegment by bundleString(KEY_LAST_SEARCH_SEGMENT, "STORE")
}
