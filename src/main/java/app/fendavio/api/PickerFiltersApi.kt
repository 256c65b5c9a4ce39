/*
 * Retrofit interface whose suspend call fetches the picker filter list.
 */
package app.fendavio.api

import effect.api.FilterEffectResponse
import retrofit2.http.GET

interface PickerFiltersApi {
    @GET("v2/image_effects/filters/picker_list")
    suspend fun fetchFilters(): FilterEffectResponse
}
