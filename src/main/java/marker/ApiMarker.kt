package marker

/**
 * The type under which the API module's marker instance is also resolved.
 */
interface ApiMarker
