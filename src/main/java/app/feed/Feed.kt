/*
 * Holds one feed: its id, content type and ordered components.
 */
package app.feed

data class Feed(
    val uuid: String,
    val type: ContentType,
    val components: List<FeedComponent>
)
