/*
 * Generic Gson envelope whose output stays null until deserialization fills it.
 */
package com.garviria.api.ml.hopter.model.prediction

import com.google.gson.annotations.SerializedName

class ModelOutput<T> {

    @SerializedName("output")
    var output: T? = null
        private set
}
