/*
 * Subclasses Gson's TypeToken to capture the type Any as a reusable token.
 */
package com.garviria.renrenex.util

import com.google.gson.reflect.TypeToken

class CBFilePersisterCompanionCreate1 : TypeToken<Any>()
