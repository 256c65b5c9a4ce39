package com.garviria.renrenex.model.recipe

import kotlinx.parcelize.Parcelize

/**
 * A recipe step whose name this version does not know; the recipe processor skips it.
 */
@Parcelize
data class UnknownRecipeInstruction(
    val name: String,
) : RecipeInstruction() {

    override val isInteractive: Boolean
        get() = false

    fun describe(): String = name
}
