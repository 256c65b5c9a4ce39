/*
 * Gson TypeToken subclass whose captured generic type argument is Any.
 */
package com.garviria.util.ext

import com.google.gson.reflect.TypeToken

class FromJsonType1 : TypeToken<Any>()
