package app.editor

/**
 * Defines how the collage should be composed.
 */
enum class ComposeMode(val value: Int) {
    /** Compose as collage */
    COMPOSE_COLLAGE(0),
    /** Compose as collage compatible with Echo */
    COMPOSE_ECHO(1)
}
