package com.garviria.renrenex.translator

import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.gson.CollageRoot.VersionEnum
import com.google.gson.JsonDeserializer

interface ICollageJsonTranslator : JsonDeserializer<Collage> {

    fun toJsonString(collage: Collage, version: VersionEnum): String
    fun toJsonDefault(collage: Collage): String

    /**
     * -1 marks a collage that has no id of its own.
     */
    fun parseCollageVersion(struct: String, version: VersionEnum): Collage =
        parseCollageWithId(struct, version, -1L)
    fun parseCollageWithId(struct: String, version: VersionEnum, collageId: Long): Collage

    companion object CollageJsonWrapper {
        /**
         * Wraps a collage response string as `{"collage":{"json":<response>}}`.
         */
        fun wrapInCollageJson(response: String) = StringBuilder().apply {
            // `response` is inserted unescaped and must itself be valid JSON; for example
            // `{"a":1}` becomes `{"collage":{"json":{"a":1}}}`.
            append('{')
            append("\"")
            append("collage")
            append("\":")

            append('{')
            append("\"")
            append("json")
            append("\"")
            append(":")

            // the whole response becomes the value of "json"
            append(response)

            // close the object holding "json"
            append('}')

            // close the root object
            append('}')
        }.toString()
    }
}
