/*
 * Read-write access to the last search terms and segment, all nullable.
 */
package websearch

interface SearchTermStore {
    var lastBackgroundSearchTerm: String?
    var lastPhotoSearchTerm: String?
    var lastSearchSegment: String?
}
