package http

/**
 * The content store's GraphQL searches. A bundle search is its path (the search field and its
 * keyword and type) followed by the page suffix (the page size and the selection); the
 * suggestions are one query.
 */
object SearchUrls {

    private const val PAGE_SIZE = 50

    fun stickerPath(keyword: String): String = searchPath(keyword, "STICKERS")

    fun backgroundPath(keyword: String): String = searchPath(keyword, "BACKGROUNDS")

    fun pageSuffix(): String =
        ", first: $PAGE_SIZE) { edges { node { product_id type title thumb_url price is_free " +
            "is_purchasable is_subscribable install_source_url } cursor } pageInfo { hasNextPage endCursor } } }"

    fun suggestPath(keyword: String, type: String, limit: Int): String =
        "query { search_suggestions(keyword: ${StoreGraphqlQueries.quoted(keyword)}, type: $type, " +
            "first: $limit) { edges { node { query } } } }"

    private fun searchPath(keyword: String, type: String): String =
        "query { search(keyword: ${StoreGraphqlQueries.quoted(keyword)}, type: $type"
}
