package com.garviria.renrenex.editor.layoutpicker.fastmode.template

import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.FittedCollage
import com.garviria.renrenex.model.recipe.Recipe

/**
 * Returns the recipe of a fitted collage, or null for any other collage.
 */
fun Collage?.toRecipe(): Recipe? = asRecipe()


private fun Collage?.asRecipe(): Recipe? {
  var recipe: Recipe? = null
  // A null receiver or any collage that is not a FittedCollage falls through the when, leaving
  // null.
  when (this) {
    is FittedCollage -> recipe = this.recipe
  }
  return recipe
}
