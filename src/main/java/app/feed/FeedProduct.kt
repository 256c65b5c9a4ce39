/*
 * Holds one start-feed item as a value object built from a StartFeedProduct response, with its
 * pages copied into nested TemplatePage values. Fields kept private still take part in equals,
 * hashCode and toString, so two products are equal only when their hidden ids and URLs match too.
 */
package app.feed

import startfeed.model.StartFeedProduct

data class FeedProduct(
        private val id: Long,
        val type: String,
        val productId: String?,
        val name: String?,
        private val collageId: String?,
        private val categoryKey: String?,
        val getBySubscription: Boolean?,
        private val articleUrl: String?,
        private val hdVideoUrl: String?,
        val templatePages: List<TemplatePage>?,
) {

    /**
     * The response's url is stored as articleUrl. A null pages list stays null rather than
     * becoming empty, while an empty list maps to an empty list.
     */
    constructor(productResponse: StartFeedProduct) : this(
            productResponse.id,
            productResponse.typename,
            productResponse.productId,
            productResponse.name,
            productResponse.collageId,
            productResponse.categoryKey,
            productResponse.bySubscription,
            productResponse.url,
            productResponse.hdVideoUrl,
            productResponse.pages?.map {
                // Page fields are passed by position, so their order must match TemplatePage's
                // constructor.
                TemplatePage(it.template_id, it.image_medium, it.image_url, it.is_adjustable, it.animated_thumbnail_url)
            }
    )

    override fun toString(): String {
        return "FeedProduct(id=$id, type=$type, productId=$productId, name=$name, collageId=$collageId, categoryKey=$categoryKey, getBySubscription=$getBySubscription, articleUrl=$articleUrl, hdVideoUrl=$hdVideoUrl, templatePages=$templatePages)"
    }

    data class TemplatePage(
            private val templateId: String,
            private val imageMedium: String,
            private val imageUrl: String,
            private val isAdjustable: Boolean,
            private val animatedThumbnailUrl: String?
    ) {
        override fun toString(): String {
            return "TemplatePage(templateId=$templateId, imageMedium=$imageMedium, imageUrl=$imageUrl, isAdjustable=$isAdjustable, animatedThumbnailUrl=$animatedThumbnailUrl)"
        }
    }

}
