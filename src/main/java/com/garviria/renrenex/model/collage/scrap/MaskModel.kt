/*
 * Holds the source URL of a mask, which Gson stores as source_url. As its own InstanceCreator it
 * gives Gson an empty instance to fill. The setter is private, so copy sets the field from inside
 * the class. Equality and hashing use only sourceUrl, with a null one hashing to 0.
 */
package com.garviria.renrenex.model.collage.scrap

import com.google.gson.InstanceCreator
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * The data model describing a mask applied to a scrap.
 */
class MaskModel(
        sourceUrl: String = ""
) : InstanceCreator<MaskModel> {

    @SerializedName("source_url")
    var sourceUrl: String? = sourceUrl
        private set

    fun copy(): MaskModel {
        val copy = MaskModel()
        copy.sourceUrl = this.sourceUrl
        return copy
    }

    override fun createInstance(type: Type): MaskModel {
        return MaskModel()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MaskModel

        if (sourceUrl != other.sourceUrl) return false

        return true
    }

    override fun hashCode(): Int {
        return sourceUrl?.hashCode() ?: 0
    }
}
