/*
 * Converts a StartFeed response into the list of Feed sections shown to the user. mapFeeds picks a
 * ContentType from each section's product typename and hands the section to parseFeed. parseFeed
 * parses each component through parseComponentByType, which recurses for List components, and then
 * applies holiday header overrides. Each component parser builds its link with resolveLinkUrl and
 * drops the component when that link is null or empty. Sections with an unknown type or no
 * surviving components are removed, and only the first two video sections are kept.
 */
package feed.mapper

import app.feed.ContentType
import app.feed.Feed
import app.feed.FeedComponent
import app.feed.FeedProduct
import app.util.tryOrNull
import com.garviria.renrenex.util.experiment.ExperimentTemplates
import startfeed.model.StartFeed
import startfeed.model.StartFeedComponent
import startfeed.model.StartFeedSection

/**
 * The mapper for converting and mapping the Feed responses of a StartFeed
 */
class FeedResponseMapper {

    /**
     * Apply holiday template overrides using ExperimentTemplates
     * These IDs override the title/subtitle of the header components
     */
    private fun applyHolidayOverrides(feed: Feed): Feed {
        // Overrides apply only while the experiment is enabled
        if (!ExperimentTemplates.isEnabled) {
            // While the experiment is disabled, the feed is returned unchanged.
            return feed
        }
        
        // The feed uuid serves as the template id. It is checked against the experiment keys first
        // and then against the fixed global id, so a uuid found in both gets the first texts.
        val templateId = feed.uuid
        
        // Check for Snow Christmas Templates
        if (ExperimentTemplates.experimentTemplateKeys.contains(templateId)) {
            // Only HeaderComponent entries are rebuilt, with the same url and products and the new
            // title and subtitle; every other component is kept as it is.
            val updatedComponents = feed.components.map { component ->
                if (component is FeedComponent.HeaderComponent) {
                    FeedComponent.HeaderComponent(
                        url = component.url,
                        title = "Snowy Christmas \u2603",
                        subTitle = "Try This Card With New Animated Snow Effects!",
                        feedProduct = component.feedProduct,
                        feedProductPreviousLevel = component.feedProductPreviousLevel
                    )
                } else component
            }
            return feed.copy(components = updatedComponents)
        }
        
        // Check for Holiday Greetings Template (global)
        if (templateId == "C_holidaygreetings_22_global") {
            // Same rewrite as above, with different title and subtitle texts.
            val updatedComponents = feed.components.map { component ->
                if (component is FeedComponent.HeaderComponent) {
                    FeedComponent.HeaderComponent(
                        url = component.url,
                        title = "Let It Snow \u2744\ufe0f",
                        subTitle = "Free Animated Templates With Falling Snow",
                        feedProduct = component.feedProduct,
                        feedProductPreviousLevel = component.feedProductPreviousLevel
                    )
                } else component
            }
            return feed.copy(components = updatedComponents)
        }
        
        // Neither template matched, so the feed is returned untouched.
        return feed
    }

    companion object {

    }

    /**
     * Sections come out in response order. This order matters for the video limit below.
     */
    fun mapFeeds(feedsResponse: StartFeed): List<Feed> {
        val feeds = feedsResponse.feeds
                .mapNotNull { feedResponse ->
                    val typename: String = feedResponse.product.typename
                    // A typename with no matching ContentType yields null, which mapNotNull drops
                    // before the empty-components filter.
                    when (typename) {
                        ContentType.StickerBundle.typeName ->
                            parseFeed(feedResponse, ContentType.StickerBundle)
                        ContentType.BackgroundBundle.typeName ->
                            parseFeed(feedResponse, ContentType.BackgroundBundle)
                        ContentType.TemplateCategory.typeName ->
                            parseFeed(feedResponse, ContentType.TemplateCategory)
                        ContentType.Template.typeName -> parseFeed(feedResponse, ContentType.Template)
                        ContentType.Article.typeName -> parseFeed(feedResponse, ContentType.Article)
                        ContentType.Video.typeName -> parseFeed(feedResponse, ContentType.Video)
                        ContentType.CategoryTag.typeName -> parseFeed(feedResponse, ContentType.CategoryTag)
                        ContentType.Vip.typeName -> parseFeed(feedResponse, ContentType.Vip)
                        else -> null
                    }
                }
                .filter { it.components.isNotEmpty() }

        // keep at most 2 video feeds
        var i = 0
        // i counts video sections in the order filter visits them. With video sections at
        // positions 1, 3 and 5, i becomes 1, 2 and 3, so only the third is removed. Non-video
        // sections always pass.
        return feeds.filter {
            if (it.type == ContentType.Video) {
                i++
            }
            !(it.type == ContentType.Video && i > 2)
        }
    }

    /**
     * Every top-level component gets a FeedProduct built from the section's product as its
     * previous-level product. Components that fail to parse are dropped, which can leave an empty
     * list that mapFeeds then filters out.
     */
    private fun parseFeed(feedResponse: StartFeedSection, type: ContentType): Feed {
        val summary: List<FeedComponent> = feedResponse.components
                .mapNotNull { parseComponentByType(FeedProduct(feedResponse.product), it) }
        val feed = Feed(
                uuid = feedResponse.uuid,
                type = type,
                components = summary
        )
        // Apply holiday overrides to StartFeed response
        return applyHolidayOverrides(feed)
    }

    /**
     * Dispatches on the component's own typename. Unknown typenames give null, so the caller drops
     * the component.
     */
    private fun parseComponentByType(feedProductFromPreviousLevel: FeedProduct?,
                                     componentResponse: StartFeedComponent): FeedComponent? {
        return when (componentResponse.typename) {
            "Header" ->
                parseHeaderComponent(feedProductFromPreviousLevel, componentResponse)
            "Image" ->
                parseImageComponent(feedProductFromPreviousLevel, componentResponse)
            "SquareImage" ->
                parseSquareImageComponent(feedProductFromPreviousLevel, componentResponse)
            "VideoPlayback" ->
                parseVideoComponent(feedProductFromPreviousLevel, componentResponse)
            "List" ->
                parseListComponent(feedProductFromPreviousLevel, componentResponse)
            else -> null
        }
    }

    private fun parseHeaderComponent(feedProductFromPreviousLevel: FeedProduct?,
                                     componentResponse: StartFeedComponent): FeedComponent? {
        // A component with no usable link is skipped rather than shown without a destination.
        val url = resolveLinkUrl(componentResponse)

        if (url.isNullOrEmpty()) {
            return null
        }

        // A null title hits !! and throws a NullPointerException. A missing subtitle becomes an
        // empty string.
        return FeedComponent.HeaderComponent(
            url = url,
            title = componentResponse.title!!,
            subTitle = componentResponse.subtitle ?: "",
            feedProduct = FeedProduct(componentResponse.product),
            feedProductPreviousLevel = feedProductFromPreviousLevel
        )
    }

    private fun parseImageComponent(feedProductFromPreviousLevel: FeedProduct?,
                                    componentResponse: StartFeedComponent): FeedComponent? {

        val url = resolveLinkUrl(componentResponse)

        if (url.isNullOrEmpty()) {
            return null
        }

        // imageUrl must be non-null here because of !!. A null bySubscription counts as false.
        return FeedComponent.ImageComponent(
            url = url,
            imageUrl = componentResponse.imageUrl!!,
            animatedThumbnailUrl = componentResponse.animatedThumbnailUrl,
            getBySubscription = componentResponse.product.bySubscription ?: false,
            feedProduct = FeedProduct(componentResponse.product),
            feedProductPreviousLevel = feedProductFromPreviousLevel
        )
    }

    private fun parseSquareImageComponent(feedProductFromPreviousLevel: FeedProduct?,
                                          componentResponse: StartFeedComponent): FeedComponent? {

        val url = resolveLinkUrl(componentResponse)

        if (url.isNullOrEmpty()) {
            return null
        }

        // Built from the same fields as parseImageComponent; only the component class differs.
        return FeedComponent.SquareImageComponent(
            url = url,
            imageUrl = componentResponse.imageUrl!!,
            animatedThumbnailUrl = componentResponse.animatedThumbnailUrl,
            getBySubscription = componentResponse.product.bySubscription ?: false,
            feedProduct = FeedProduct(componentResponse.product),
            feedProductPreviousLevel = feedProductFromPreviousLevel
        )
    }

    private fun parseVideoComponent(feedProductFromPreviousLevel: FeedProduct?,
                                    componentResponse: StartFeedComponent): FeedComponent? {

        val url = resolveLinkUrl(componentResponse)

        if (url.isNullOrEmpty()) {
            return null
        }

        // Missing video URLs become empty strings, and autoplay is passed through as given.
        return FeedComponent.VideoPlaybackComponent(
            url = url,
            standardVideoUrl = componentResponse.standardVideoUrl ?: "",
            hdVideoUrl = componentResponse.hdVideoUrl ?: "",
            isAutoPlay = componentResponse.autoplay,
            feedProduct = FeedProduct(componentResponse.product),
            feedProductPreviousLevel = feedProductFromPreviousLevel
        )
    }

    private fun parseListComponent(feedProductFromPreviousLevel: FeedProduct?,
                                   componentResponse: StartFeedComponent): FeedComponent? {

        val url = resolveLinkUrl(componentResponse)

        if (url.isNullOrEmpty()) {
            return null
        }

        // The list's own product becomes the previous-level product of its children. Nested items
        // therefore refer to the list, not to the enclosing section.
        val feedProduct = FeedProduct(componentResponse.product)

        return FeedComponent.ListComponent(
            url = url,
            data = componentResponse.data!!.mapNotNull {
                parseComponentByType(
                    feedProduct,
                    it
                )
            },
            feedProduct = FeedProduct(componentResponse.product),
            feedProductPreviousLevel = feedProductFromPreviousLevel)
    }

    /**
     * The link is chosen by the component's own product typename, not by the section's type, and
     * the whole lookup runs inside tryOrNull.
     */
    private fun resolveLinkUrl(componentResponse: StartFeedComponent): String? {
        return tryOrNull {
            when (componentResponse.product.typename) {
                // Store and picker links need productId, which is marked non-null with !!.
                ContentType.StickerBundle.typeName -> {
                    "app:/sticker_store/${componentResponse.product.productId!!}"
                }
                ContentType.BackgroundBundle.typeName -> {
                    "app:/background_picker/${componentResponse.product.productId!!}"
                }
                ContentType.Template.typeName -> {
                    "app:/template/${componentResponse.product.collageId!!}"
                }
                // Unlike the other branches, id is interpolated without !!.
                ContentType.TemplateCategory.typeName -> {
                    "app:/template_category/${componentResponse.product.id}"
                }
                ContentType.CategoryTag.typeName -> {
                    "app:/content_category/${componentResponse.product.categoryKey!!}"
                }
                // Article and Video reuse URL fields from the product. If those are null or empty,
                // the calling parser drops the component.
                ContentType.Article.typeName -> {
                    componentResponse.product.url
                }
                ContentType.Video.typeName -> {
                    componentResponse.product.hdVideoUrl
                }
                // The Vip link does not depend on any product field.
                ContentType.Vip.typeName -> {
                    "app:/vip_popup"
                }
                else -> {
                    // Typenames not listed here produce no link, so their components are skipped.
                    null
                }
            }
        }
    }
}
