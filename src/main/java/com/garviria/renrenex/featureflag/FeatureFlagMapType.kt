package com.garviria.renrenex.featureflag

import com.google.gson.reflect.TypeToken

/**
 * Object to correctly specify the type of the Feature Flag map for GSON deserialization
 */
object FeatureFlagMapType : TypeToken<Map<String, Int>>()
