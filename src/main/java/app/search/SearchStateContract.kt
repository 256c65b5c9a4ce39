/*
 * Read-write search state: the last search term, which may be null, and the see-all flag.
 */
package app.search

interface SearchStateContract {

    var lastSearchTerm: String?

    var isSeeAllOpen: Boolean
}
