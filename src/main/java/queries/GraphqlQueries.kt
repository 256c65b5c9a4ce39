package queries

/**
 * Query texts for the store's GraphQL endpoint. Each returns one operation; the author fragment is
 * sent in the same body as the queries that select it.
 */
object GraphqlQueries {

    private const val BUNDLE_FIELDS = """
        id
        product_id
        bundle_name
        title
        description
        access_type
        thumb_url
        price
        is_new_bundle
        install_source_url
        stickers { id name thumb_url image_url }
        backgrounds { id name thumb_url image_url is_tile }
        author { ...AuthorFields }
    """

    /**
     * The first [count] categories of the store.
     */
    fun getCategoryListQuery(count: Int): String = """
        query {
          category_list(first: $count) {
            edges { node { key name } }
          }
        }
    """.trimIndent()

    /**
     * [size] bundles of [bundleType] in the category [categoryKey], after [antecedentCursor]; a
     * null size asks for all of them, an empty cursor for the first page.
     */
    fun getCategoryBundleListQuery(
        categoryKey: String,
        bundleType: String,
        size: Int?,
        antecedentCursor: String
    ): String {
        val first = if (size != null) ", first: $size" else ""
        return """
            query {
              category(key: "$categoryKey", bundle_type: "$bundleType"$first, after: "$antecedentCursor") {
                key
                name
                bundles {
                  edges { node { $BUNDLE_FIELDS } }
                  pageInfo { hasNextPage endCursor }
                }
              }
            }
        """.trimIndent()
    }

    /**
     * The fragment that the bundle selections use for their author.
     */
    fun getAuthorQuery(): String = """
        fragment AuthorFields on Author { id name avatar_url }
    """.trimIndent()
}
