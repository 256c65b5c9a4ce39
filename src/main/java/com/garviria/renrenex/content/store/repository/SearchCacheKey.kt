/*
 * Pairs a search keyword with a product type to identify cached search results.
 */
package com.garviria.renrenex.content.store.repository

data class SearchCacheKey(val keyword: String, val productType: String)
