package qa

/**
 * These modes are queried through DrasaLorContract.isModeEnabled.
 */
enum class DrasaLorMode {
    DISMISS_ON_TOUCH,

    TOUCHABLE_CANVAS,

    OVERLAY_VIEW,

    BACK_TO_CANVAS
}
