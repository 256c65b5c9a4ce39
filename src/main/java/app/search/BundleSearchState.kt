/*
 * Backs search state with the supplied Bundle, each property reading and writing its own fixed
 * key; the see-all flag defaults to false.
 */
package app.search

import android.os.Bundle
import app.extras.BundleProvider
import app.extras.bundleBoolean
import app.extras.bundleString

class BundleSearchState(override val bundle: Bundle) : BundleProvider, SearchStateContract {

    override var lastSearchTerm: String? by bundleString("last_sticker_search_term")
    override var isSeeAllOpen: Boolean by bundleBoolean("see_all_open", false)
}
