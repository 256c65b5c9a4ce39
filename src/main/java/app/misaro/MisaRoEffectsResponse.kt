package app.misaro

import json.JsonKey

/**
 * The server puts the effect list under the singular key "result".
 */
class MisaRoEffectsResponse(

        @field:JsonKey("result")
        val results: List<MisaRoEffect>
)
