package com.garviria.renrenex.content.store.repository

import storemodel.BundleType as GraphQLBundleType

/**
 * Data class to hold category key and GraphQL bundle type for API calls.
 */
internal data class CategoryBundleKey(
    val categoryKey: String,
    val graphQLBundleType: GraphQLBundleType
)
