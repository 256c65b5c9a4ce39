package com.garviria.util.model

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

/**
 * Interfaces for manually writing custom serialization logic for an enum. GSON will query
 * all enums to see if they conform to [SerializableEnum]. There will then be a mapping
 * between the serialized value of an enum and the value of that key
 *
 */
interface SerializableEnum {
    val serializedValue: String

    companion object {
        /**
         * Built once on first use; every Gson that registers it shares this one factory.
         */
        private val SerializableEnumFactory by lazy {
            object : TypeAdapterFactory {
                override fun <T> create(
                    gson: Gson,
                    typeToken: TypeToken<T>
                ): TypeAdapter<T>? {
                    //  resolve the enum class behind the raw type
                    val untypedClazz = typeToken.rawType

                    // Constants with their own bodies are anonymous subclasses whose class is not
                    // an enum, so the superclass (the declared enum) is used instead. The Enum
                    // base class itself is excluded.
                    @Suppress("UNCHECKED_CAST") val clazz =
                        if (SerializableEnum::class.java.isAssignableFrom(untypedClazz)
                            && untypedClazz != Enum::class.java
                        ) {
                            (if (untypedClazz.isEnum) untypedClazz else untypedClazz.superclass)
                                    as Class<SerializableEnum>
                        } else {
                            //  this class doesn't conform to SerializableEnum, skip it
                            return@create null
                        }
                    //  create the custom type adapter
                    @Suppress("UNCHECKED_CAST")
                    return SerializableEnumAdapter(clazz) as TypeAdapter<T>
                }
            }
        }

        @JvmStatic
        fun getTypeAdapterFactory(): TypeAdapterFactory {
            return SerializableEnumFactory
        }

        fun <T> fromSerializedValue(
            serializedValue: String?,
            clazz: Class<in T>
        ): T? {
            if (serializedValue == null) {
                return null
            }
            // clazz must be an enum class. The first constant whose serialized value matches wins,
            // and a null input or no match both return null.
            val vals: Array<out Any?> = clazz.enumConstants
            for (c in vals) {
                if ((c as SerializableEnum).serializedValue == serializedValue) {
                    @Suppress("UNCHECKED_CAST")
                    return c as T
                }
            }
            return null
        }
    }
}
