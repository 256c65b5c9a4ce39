/*
 * Enumerates the four search sources, in fixed declaration order.
 */
package searchsource

enum class SearchSource {
    MEDIA,
    VIDEO,
    FACEBOOK,
    GOOGLE
}
