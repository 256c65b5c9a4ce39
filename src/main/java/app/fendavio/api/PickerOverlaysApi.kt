/*
 * Retrofit interface whose suspend call fetches the picker overlay list.
 */
package app.fendavio.api

import effect.api.OverlayEffectResponse
import retrofit2.http.GET

interface PickerOverlaysApi {
    @GET("v2/image_effects/overlays/picker_list")
    suspend fun fetchOverlays(): OverlayEffectResponse
}
