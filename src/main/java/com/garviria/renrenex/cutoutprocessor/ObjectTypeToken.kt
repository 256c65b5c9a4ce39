/*
 * Gson type token that captures the generic type Any for deserialization.
 */
package com.garviria.renrenex.cutoutprocessor

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
