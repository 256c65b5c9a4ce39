/*
 * Models the kinds of item a feed can hold as a sealed hierarchy: images, square images, headers,
 * nested lists and video players. Each kind carries a url, the product it shows and optionally the
 * product one level up, which getTemplateCategoryName reads. A ListComponent holds further
 * components, so a feed can nest. Every subclass defines equals and hashCode over its own display
 * fields only, so two items that differ just in their products or animated thumbnail compare
 * equal.
 */
package app.feed

import com.garviria.renrenex.util.experiment.ExperimentTemplates

sealed class FeedComponent(val url: String, val feedProduct: FeedProduct, val feedProductPreviousLevel: FeedProduct?) {

    /**
     * The id of the product this component shows (its template, kit or bundle), null when the
     * product has none.
     */
    val assetId: String?
        get() = feedProduct.productId

    /**
     * Equal to another ImageComponent when url, imageUrl and getBySubscription all match; the
     * animated thumbnail and both products are left out of equals, hashCode and toString.
     */
    class ImageComponent(
        url: String,
        val imageUrl: String,
        private val animatedThumbnailUrl: String?,
        val getBySubscription: Boolean,
        feedProduct: FeedProduct,
        feedProductPreviousLevel: FeedProduct?,
    ) :
        FeedComponent(url, feedProduct, feedProductPreviousLevel) {
        /**
         * Computed on every read from url and the animated thumbnail via
         * ExperimentTemplates.resolveTemplateUrl, so the result is not cached on the object.
         */
        val displayImageUrl
            get() = ExperimentTemplates.resolveTemplateUrl(url, animatedThumbnailUrl)


        /**
         * A missing page list counts as zero pages and true needs at least two, so a product with
         * exactly one page returns false.
         */
        fun hasMultipleComponents(): Boolean {
            return (feedProduct.templatePages?.size ?: 0) > 1
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ImageComponent

            if (url != other.url) return false
            if (imageUrl != other.imageUrl) return false
            return getBySubscription == other.getBySubscription
        }

        /**
         * Mixes the same three fields as equals, each step 31 times the running result plus the
         * next hash, so equal components hash alike.
         */
        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + imageUrl.hashCode()
            result = 31 * result + getBySubscription.hashCode()
            return result
        }

        override fun toString(): String {
            return "ImageComponent(url='$url', imageUrl='$imageUrl', getBySubscription='$getBySubscription')"
        }
    }

    /**
     * Equality and hash cover title, subTitle and url only, ignoring both products.
     */
    class HeaderComponent(
        url: String,
        val title: String,
        val subTitle: String,
        feedProduct: FeedProduct,
        feedProductPreviousLevel: FeedProduct?,
    ) : FeedComponent(url, feedProduct, feedProductPreviousLevel) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as HeaderComponent

            if (title != other.title) return false
            if (url != other.url) return false
            if (subTitle != other.subTitle) return false
            return true
        }

        override fun hashCode(): Int {
            var result = title.hashCode()
            result = 31 * result + url.hashCode()
            result = 31 * result + subTitle.hashCode()
            return result
        }

        override fun toString(): String {
            return "HeaderComponent(title='$title', subTitle='$subTitle', url='$url')"
        }
    }

    class SquareImageComponent(
        url: String,
        val imageUrl: String,
        private val animatedThumbnailUrl: String?,
        val getBySubscription: Boolean,
        feedProduct: FeedProduct,
        feedProductPreviousLevel: FeedProduct?,
    ) : FeedComponent(url, feedProduct, feedProductPreviousLevel) {
        /**
         * Unlike ImageComponent, this goes through resolveUrlOverride rather than
         * resolveTemplateUrl, again on every read.
         */
        val displayImageUrl
            get() = ExperimentTemplates.resolveUrlOverride(url, animatedThumbnailUrl)

        fun hasMultipleComponents(): Boolean {
            return (feedProduct.templatePages?.size ?: 0) > 1
        }

        /**
         * Unlike ImageComponent, getBySubscription is not compared, so two square components
         * differing only in that flag are equal and share a hash.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as SquareImageComponent

            if (url != other.url) return false
            if (imageUrl != other.imageUrl) return false
            return true
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + imageUrl.hashCode()
            return result
        }

        override fun toString(): String {
            return "SquareImageComponent(url='$url', imageUrl='$imageUrl')"
        }
    }

    class ListComponent(url: String,
                        val data: List<FeedComponent>,
                        feedProduct: FeedProduct,
                        feedProductPreviousLevel: FeedProduct?,
    ) :
        FeedComponent(url, feedProduct, feedProductPreviousLevel) {

        /**
         * data is compared element by element with each component's own equals, then url, so
         * nested lists compare deeply.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ListComponent

            if (data != other.data) return false
            if (url != other.url) return false
            return true
        }

        override fun hashCode(): Int {
            var result = data.hashCode()
            result = 31 * result + url.hashCode()
            return result
        }

        override fun toString(): String {
            return "ListComponent(data=$data, url=$url)"
        }
    }

    class VideoPlaybackComponent(
        url: String,
        val standardVideoUrl: String,
        val hdVideoUrl: String,
        val isAutoPlay: Boolean,
        feedProduct: FeedProduct,
        feedProductPreviousLevel: FeedProduct?,
    ) : FeedComponent(url, feedProduct, feedProductPreviousLevel) {

        /**
         * Equal when url, both video urls and isAutoPlay all match; the products play no part.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as VideoPlaybackComponent

            if (url != other.url) return false
            if (standardVideoUrl != other.standardVideoUrl) return false
            if (hdVideoUrl != other.hdVideoUrl) return false
            return isAutoPlay == other.isAutoPlay
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + standardVideoUrl.hashCode()
            result = 31 * result + hdVideoUrl.hashCode()
            result = 31 * result + isAutoPlay.hashCode()
            return result
        }

        override fun toString(): String {
            return "VideoComponent(url='$url', standardVideoUrl='$standardVideoUrl', hdVideoUrl='$hdVideoUrl', autoPlay='$isAutoPlay')"
        }
    }

    /**
     * Returns the previous level's name only when its type string equals the TemplateCategory type
     * name; a previous level of any other type, or none at all, gives null.
     */
    fun getTemplateCategoryName(): String? {
        if (feedProductPreviousLevel?.type != ContentType.TemplateCategory.typeName) {
            return null
        }
        return feedProductPreviousLevel?.name
    }

}
