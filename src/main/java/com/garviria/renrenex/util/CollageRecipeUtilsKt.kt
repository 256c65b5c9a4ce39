/*
 * Reads one page's struct JSON from a TemplateProject, takes its "recipe" child and deserialises
 * it with the shared Gson.
 */
package com.garviria.renrenex.util

import app.util.tryOrNull
import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.model.recipe.Recipe
import com.garviria.util.ServiceLocator
import com.garviria.util.json.JsonWrapper
import com.google.gson.Gson
import com.google.gson.JsonParser

fun TemplateProject.loadRecipe(index: Int): Recipe? {
    val gson = ServiceLocator.get(Gson::class.java)
    // An out-of-range index, a null struct or a missing "recipe" child each yield null.
    return tryOrNull {
        pages.getOrNull(index)?.struct?.let { struct ->
            JsonWrapper(JsonParser().parse(struct))
                .findChild("recipe")
                ?.element
                ?.let { json ->
                    gson.fromJson(json, Recipe::class.java)
                }
        }
    }
}
