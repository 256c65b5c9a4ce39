/*
 * Loads filter-effect configuration as a suspending call through a Retrofit-generated API. The
 * service is created once per instance and reused for every fetch.
 */
package com.garviria.renrenex.content.store.repository

import effect.api.FilterEffectResponse
import app.fendavio.api.PickerFiltersApi
import retrofit2.Retrofit

class CoroutineBundleRepository(
	retrofit: Retrofit,
) : SuspendingConfigLoader {
	private val api: PickerFiltersApi = retrofit.create(PickerFiltersApi::class.java)

	override suspend fun fetchConfigData(): FilterEffectResponse = api.fetchFilters()
}
