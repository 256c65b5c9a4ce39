/*
 * Wraps the effects reply; the JSON key "result" fills results.
 */
package app.misaro

import com.google.gson.annotations.SerializedName as JsonKey

class MisaRoEffectsResponse(

        @field:JsonKey("result")
        val results: List<MisaRoEffect>
)
