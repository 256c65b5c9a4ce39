package storemodel

/**
 * The bundle kinds that the store's GraphQL API lists; the name is sent as the query's bundle_type.
 */
enum class BundleType {
    STICKERS,
    BACKGROUNDS
}
