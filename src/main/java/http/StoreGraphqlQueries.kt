package http

/**
 * GraphQL queries of the content store, posted through StoreApi.
 */
object StoreGraphqlQueries {

    private const val BUNDLE_FIELDS =
        "product_id type title thumb_url price is_free is_purchasable is_subscribable install_source_url"

    /**
     * One bundle per product id, each aliased by its index (p0, p1, ...), as an alias must be a
     * GraphQL name and a product id holds dots, so the answer's data object has one key per id
     * (null where no bundle has that id).
     */
    fun bundlesByProductIds(productIds: List<String>): String =
        productIds.withIndex().joinToString(separator = "\n", prefix = "query {\n", postfix = "\n}") { (i, id) ->
            "  p$i: bundle(product_id: ${quoted(id)}) { $BUNDLE_FIELDS }"
        }

    /**
     * A GraphQL string literal: quotes and backslashes escaped.
     */
    internal fun quoted(value: String): String =
        "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
}
