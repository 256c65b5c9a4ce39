/*
 * Lists the editor flows, each tied to a display label that fromLabel maps back to its entry.
 */
package collage

enum class EditorFlow(val label: String) {
    FREESTYLE("freestyle"),
    GRID_FLOW("grid flow"),
    PHOTO_EFFECT_FLOW("photo effect flow"),
    CUTOUT_FLOW("cutout flow"),
    CAMERA_FLOW("camera flow"),
    CURVED_TEXT_FLOW("curved text flow"),
    FAST_MODE("fast_mode"),
    PHOTO_BOOTH_FLOW("photo booth flow"),
    CAMERA_EFFECT("camera effect"),
    TEMPLATE("template"),
    STICKER_STORE("sticker_store"),
    BACKGROUND_STORE("background_store"),
    MY_COLLAGE("my collage"),
    MY_BACKUP_COLLAGE("my backup collage"),
    INTENT("intent"),
    SOCIAL("social");

    companion object {
        /**
         * Needs an exact label match, so "fast mode" with a space finds nothing; that case,
         * unknown labels and empty labels all fall back to FREESTYLE.
         */
        fun fromLabel(const: String): EditorFlow =
            entries.find { it.label == const } ?: FREESTYLE
    }
}
