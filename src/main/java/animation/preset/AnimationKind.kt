package animation.preset

/**
 * The preset effects a layer animation spec can name; the spec's identifier is the kind's key,
 * the lower-case form of its name (for example FADE_IN is "fade_in").
 */
enum class AnimationKind {
    NONE,
    STILL,
    APPEAR_IN,
    FADE_IN,
    FADE_IN_DIRECTION,
    MOVE_IN,
    SCALE_IN,
    ROTATE_IN,
    ROTATE_IN_CENTER,
    FLASH_IN,
    POP_IN,
    FLY_IN,
    DROP_IN,
    SPREAD_IN,
    WIGGLE,
    PULSE,
    ROTATE_SMOOTH,
    ROTATE_HOLD,
    FLOAT,
    DISAPPEAR,
    FADE_OUT,
    FADE_OUT_DIRECTION,
    MOVE_OUT,
    SCALE_OUT,
    ROTATE_OUT,
    ROTATE_OUT_CENTER,
    POP_OUT;

    val key: String get() = name.lowercase()

    fun serializedName(): String = key

    companion object {
        /**
         * An unknown key gives null.
         */
        fun fromKey(key: String): AnimationKind? = values().firstOrNull { it.key == key }

        fun fromIdentifier(identifier: String): AnimationKind? = fromKey(identifier)
    }
}
