/*
 * Gson deserializer that turns template JSON into a FittedCollage sized to the device screen. It
 * delegates collage parsing to the ICollageJsonTranslator from the ServiceLocator and reads an
 * optional "recipe" child. It switches off placeholders that carry generic instructions, then
 * wraps the collage, the screen width and height, and the recipe together.
 */
package com.garviria.renrenex.translator

import app.util.tryOrNull
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.FittedCollage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.GenericPlaceholderInstruction
import com.garviria.renrenex.model.recipe.Recipe
import com.garviria.util.ScreenUtils
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logWarning
import com.garviria.util.json.JsonNode
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class TemplateCollageTranslator : JsonDeserializer<FittedCollage> {

    /**
     * Turns off placeholder scraps that carry an instruction this app version does not know.
     */
    private fun Collage.clearUnknownPlaceholders() {
        // Only image scraps flagged as placeholders are checked. Any GenericPlaceholderInstruction
        // clears the flag, but the scrap stays in the collage.
        this.scraps
            .filterIsInstance<ImageScrapModel>()
            .filter(ImageScrapModel::isPlaceholder)
            .forEach { imageScrapModel ->
                imageScrapModel.placeholderInstructions?.forEach { instruction ->
                    if (instruction is GenericPlaceholderInstruction) {
                        // The warning records the instruction's type id and the installed app's
                        // version name.
                        logWarning(
                            checkTag("translator") as String?,
                            "clearing placeholder because of unknown instruction: ${instruction.typeId()} on app version ${AppHolder.appContext.packageManager.getPackageInfo(AppHolder.appContext.packageName, 0).versionName}"
                        )
                        imageScrapModel.isPlaceholder = false
                    }
                }
            }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): FittedCollage {
        // The shared translator sets the collage title from the JSON's collage id.
        val collage = ServiceLocator.get(ICollageJsonTranslator::class.java).deserialize(json, typeOfT, context)

        // The fit uses the full screen size read at deserialization time.
        val containerWidth = ScreenUtils.getScreenWidth()
        val containerHeight = ScreenUtils.getScreenHeight()

        val recipeNode = JsonNode(json).findChild("recipe")
        val recipeElement = recipeNode?.element
        val recipe = recipeElement?.let {
            // A recipe that fails to deserialize becomes null instead of failing the whole
            // template.
            tryOrNull { context.deserialize<Recipe>(recipeElement, Recipe::class.java) }
        }
        // Placeholders are cleared in place before the collage is wrapped.
        collage.clearUnknownPlaceholders()
        return FittedCollage(collage, containerWidth, containerHeight, recipe)
    }
}
