/*
 * Holds a scrap's image address inside a BundleUrlModel, along with tile and stock-photo flags.
 * Gson can build an instance through createInstance. copy and equals treat the url and both flags
 * as the image's whole value.
 */
package com.garviria.renrenex.model.collage.scrap

import com.garviria.renrenex.model.gson.BundleUrlModel
import com.garviria.util.isNotNullOrEmpty
import com.google.gson.InstanceCreator
import java.lang.reflect.Type

class ImageModel : InstanceCreator<ImageModel> {

    private var bundleUrl: BundleUrlModel?

    var isTile: Boolean = false
        /**
         * Fixed at construction: only the three-argument constructor sets it.
         */
        private set

    var isStockPhoto: Boolean = false

    constructor() {
        bundleUrl = BundleUrlModel("")
    }

    constructor(originalImageUrl: String?, isTile: Boolean, isStockPhoto: Boolean) {
        bundleUrl = BundleUrlModel(originalImageUrl)
        this.isTile = isTile
        this.isStockPhoto = isStockPhoto
    }

    /**
     * Builds a new BundleUrlModel from the current url, so later setUrl calls on the copy leave
     * this instance unchanged.
     */
    fun copy(): ImageModel = ImageModel(url, isTile, isStockPhoto)

    /**
     * Gson calls this when it must create an ImageModel, and the no-argument constructor runs, so
     * bundleUrl is non-null before Gson fills in fields.
     */
    override fun createInstance(type: Type?): ImageModel {
        return ImageModel()
    }

    val url: String?
        get() = bundleUrl?.url

    fun hasUrl(): Boolean = url.isNotNullOrEmpty()

    /**
     * An image without a url, as a placeholder's image is.
     */
    fun isEmpty(): Boolean = !hasUrl()

    fun setUrl(sourceUrl: String?) {
        // Changes the existing bundle in place; both constructors assign bundleUrl, which is what
        // the non-null assertion relies on.
        this.bundleUrl!!.setUrl(sourceUrl)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ImageModel

        if (bundleUrl != other.bundleUrl) return false
        if (isTile != other.isTile) return false
        return isStockPhoto == other.isStockPhoto
    }

    override fun hashCode(): Int {
        var result = bundleUrl?.hashCode() ?: 0
        result = 31 * result + isTile.hashCode()
        result = 31 * result + isStockPhoto.hashCode()
        return result
    }

    companion object
}
