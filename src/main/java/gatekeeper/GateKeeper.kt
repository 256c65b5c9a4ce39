package gatekeeper

/**
 * Data class holder for a GateKeeper's name and value
 */
data class GateKeeper(
    val name: String,
    val value: Boolean
)
