/*
 * Parses a JSON array of two templates with Gson, with TemplateModel's own deserializer
 * registered. The second template has a null url and thumb; both must come back, with their ids in
 * order.
 */
package com.garviria.renrenex.api.model

import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Templates read with the app's TemplateModel deserializer.
 */
class TemplateModelTest {

    /**
     * Registering the deserializer makes each element of the Array<TemplateModel> go through it
     * instead of Gson's reflection.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(TemplateModel::class.java, TemplateModel.TemplateModelDeserializer())
        .create()

    @Test
    fun aPageWithANullUrlStillLoads() {
        val page = """[
            {"id": "101", "url": "https://example.com/101.png", "thumb": "https://example.com/101_t.png", "medium": "https://example.com/101_m.png", "size": [1200, 1200]},
            {"id": "102", "url": null, "thumb": null, "medium": "https://example.com/102_m.png", "size": [1200, 1200]}
        ]"""

        // A null field must not make the deserializer throw or skip the element, or the id list
        // below would differ.
        val templates = gson.fromJson(page, Array<TemplateModel>::class.java)

        assertEquals(listOf("101", "102"), templates.map { it.id })
    }
}
