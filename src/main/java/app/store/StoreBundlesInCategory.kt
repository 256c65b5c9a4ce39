/*
 * Groups a category's name with the store bundles listed under it.
 */
package app.store

data class StoreBundlesInCategory(
    val categoryName: String,
    val bundles: List<StoreBundle>
)
