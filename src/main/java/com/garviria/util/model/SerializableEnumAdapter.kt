package com.garviria.util.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Custom TypeAdapter that helps parse and serialized enums that conform to [SerializableEnum]
 *
 */
class SerializableEnumAdapter<T : SerializableEnum>(private val clazz: Class<in T>) :
    TypeAdapter<T>() {

    /**
     * The enum must declare getFallbackValue, or a NoSuchMethodException is thrown. It is called
     * on the first constant, so an enum with no constants fails here. A null fallback, or one that
     * matches no constant, yields null.
     */
    private fun resolveFallback(): T? {
        //  use reflection to read the serialized fallback value through the enum's
        //  getFallbackValue method, called on its first constant
        val m = clazz.getDeclaredMethod("getFallbackValue")
        m.isAccessible = true
        val serFallbackVal = m.invoke(clazz.enumConstants[0]) as? String
        return serFallbackVal?.let {
            return SerializableEnum.fromSerializedValue(
                it,
                clazz
            )
        }
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): T? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // A JSON number is read as its string form. An object or array token throws.
        val stringVal = reader.nextString()
        // Unknown strings map to the fallback instead of failing the whole parse.
        return SerializableEnum.fromSerializedValue(stringVal, clazz)
            ?: resolveFallback()
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: T?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.value(value.serializedValue)
    }
}
