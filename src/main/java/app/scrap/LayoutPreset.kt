package app.scrap

enum class LayoutPreset(val eventName: String) {

    ObvaRia("plain_preset"),

    /**
     * Shares its event name with ObvaRia, so eventName cannot tell the two apart.
     */
    SinglePhotoObvaRia("plain_preset"),

    DynamicPreset("dynamic_preset"),

    Template("template"),

    Cutout("cutout"),

    Grid("grid"),

    Snapshot("snapshot"),

    MultipleRoi("multi_roi"),

    Empty("empty");
}
