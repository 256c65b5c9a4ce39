/*
 * Marker interface with no members, implemented by RetrofitSearchApiHolder.
 */
package com.garviria.renrenex.repo

interface SearchApiHolder
