/*
 * Maps each wire instruction name to the placeholder class meant to receive it on deserialization,
 * for example "style_transfer" to MisaRoPlaceholderInstruction. GenericPlaceholderInstruction has
 * no entry.
 */
package com.garviria.renrenex.model.placeholder

enum class PlaceholderInstructionType(
  val instructionName: String,
  val deserializeTargetClass: Class<out PlaceholderInstruction>
) {
  CutoutSandwich("cutout_sandwich", CutoutSandwichPlaceholderInstruction::class.java),
  MLCutout("ml_cutout", MLCutoutPlaceholderInstruction::class.java),
  MisaRo("style_transfer", MisaRoPlaceholderInstruction::class.java),
  Slideshow("slideshow", SlideshowPlaceholderInstruction::class.java),
  ApplyBorderSpec("apply_border_spec", ApplyBorderSpecPlaceholderInstruction::class.java),
  ApplyMisaRo("apply_style_transfer", ApplyMisaRoPlaceholderInstruction::class.java);
}
