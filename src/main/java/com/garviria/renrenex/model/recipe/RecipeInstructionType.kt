/*
 * Lists one constant per instruction kind, each pairing the name string found in recipe data with
 * a concrete RecipeInstruction subclass, so the two are kept side by side.
 */
package com.garviria.renrenex.model.recipe

/**
 * Maps each recipe instruction name to the class it is deserialized into.
 */
enum class RecipeInstructionType(
    val instructionName: String,
    val deserializeTargetClass: Class<out RecipeInstruction>
) {
    CutoutSandwich("select_photo_for_cutout_sandwich", CutoutSandwichRecipeInstruction::class.java),
    PresetFilter(
        "select_photos_for_preset_filter_placeholders",
        PresetFilterInstruction::class.java
    ),
    /**
     * Constant names do not match the instruction strings, so a lookup by string needs
     * instructionName, not name or valueOf.
     */
    SelectPhotoForMisaRo(
        "select_photo_for_style_transfer",
        SelectPhotoForMisaRoInstruction::class.java
    ),
    Slideshow("select_photos_for_slideshow_placeholder", SlideshowRecipeInstruction::class.java),
    ApplyBorderSpec("apply_border_spec", ApplyBorderSpecRecipeInstruction::class.java),
    ApplyMlCutout("apply_ml_cutout", ApplyMlCutoutRecipeInstruction::class.java),
    ApplyMisaRo("apply_style_transfer", ApplyMisaRoRecipeInstruction::class.java),
    ReplacePlaceholders("replace_placeholders", ReplacePlaceholdersInstruction::class.java),
    SelectPhotos("select_photos", SelectPhotosInstruction::class.java)
}
