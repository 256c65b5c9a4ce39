/*
 * Retrofit service interface that declares no endpoints; RetrofitSearchApiHolder builds its proxy.
 */
package com.garviria.renrenex.repo

interface SearchApi
