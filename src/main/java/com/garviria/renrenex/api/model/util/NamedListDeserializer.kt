package com.garviria.renrenex.api.model.util

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Deserializes a JSON object with a single key that maps to a list value, e.g. {"data": [x,y,z....]},
 * into a [NamedList] holding that key and the list.
 */
internal class NamedListDeserializer : JsonDeserializer<NamedList<Any>> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): NamedList<Any> {
        val elements = json.asJsonObject.entrySet()
        // first() throws NoSuchElementException on an empty object, and any keys after the first
        // are ignored.
        val (key, value) = elements.first()
        // typeOfT must be parameterized, e.g. NamedList<Foo>; a raw NamedList fails this cast.
        val elementType = (typeOfT as ParameterizedType).actualTypeArguments[0]
        // Passing List<elementType> lets Gson decode each entry as that element type instead of
        // generic maps.
        val sub = context.deserialize<List<Any>>(value, object : ParameterizedType {
            override fun getActualTypeArguments(): Array<Type> {
                return arrayOf(elementType)
            }

            override fun getOwnerType(): Type? {
                return null
            }

            override fun getRawType(): Type {
                return List::class.java
            }
        })
        return NamedList(key, sub)
    }
}
