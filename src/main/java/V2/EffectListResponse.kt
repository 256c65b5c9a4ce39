package V2

/**
 * The server's answer to the effect list request: its effect groups.
 */
data class EffectListResponse(
    val groups: List<EffectGroup>,
)
