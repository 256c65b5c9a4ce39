/*
 * Builds a fresh container of grid models from a JSON document on each call, with one grid model
 * per entry of the "grids" array. For each slot it reads an optional shape path and render mode
 * plus a required rect origin and size, then picks either a plain rectangular slot or a
 * path-shaped one. Grids are appended to the container in array order.
 */
package com.garviria.renrenex.model.grid

import collage.grid.CollageGridsContainer
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.CollageSlot
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Gson deserializer that turns the "grids" array into a CollageGridsContainer. Each grid's "slots"
 * become CollageSlot models, kept in JSON order.
 */
class SvgGridTranslator : JsonDeserializer<CollageGridsContainer> {


    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CollageGridsContainer {
        val instance = CollageGridsContainer()
        // Gson's get returns null for a missing member, so a document without "grids" fails with
        // an exception instead of yielding an empty container. The same holds below for a missing
        // "slots", "rect", "origin", "size", coordinate or "name".
        val gridArray = json.asJsonObject.get("grids").asJsonArray

        val gridSize = gridArray.size()

        for (i in 0 until gridSize) {

            val gridElements = gridArray.get(i).asJsonObject
            val slotArray = gridElements.get("slots").asJsonArray

            val slotModels = arrayListOf<CollageSlot>()
            val slotSize = slotArray.size()
            for (j in 0 until slotSize) {

                val slotElements = slotArray.get(j).asJsonObject

                // Absent keys fall back to an empty string, so the path and render mode stay
                // optional.
                val shapePath = if (slotElements.has("path")) slotElements.get("path").asString else ""
                val renderMode = if (slotElements.has("path_render_mode")) slotElements.get("path_render_mode").asString else ""

                val rectElement = slotElements.get("rect").asJsonObject
                val originElement = rectElement.get("origin").asJsonObject
                val sizeElement = rectElement.get("size").asJsonObject

                // An empty path, whether missing or given as "", yields a rectangular slot and the
                // render mode is ignored. Otherwise the render mode, which may be empty, is turned
                // into a scale type.
                val slotModel = if (shapePath == "")
                    CollageSlot.create(
                        originElement.get("x").asFloat,
                        originElement.get("y").asFloat,
                        sizeElement.get("width").asFloat,
                        sizeElement.get("height").asFloat,
                        -1L
                    )
                else
                    CollageSlot.createWithPath(
                        originElement.get("x").asFloat,
                        originElement.get("y").asFloat,
                        sizeElement.get("width").asFloat,
                        sizeElement.get("height").asFloat,
                        shapePath,
                        CollageSlot.ScaleType.fromTypeName(renderMode),
                        -1L
                    )

                slotModels.add(slotModel)
            }
            instance.grids += (CollageGridModel(slotModels, 0f, 0f, 0f, gridElements.get("name").asString))
        }
        return instance
    }
}
