/*
 * Converts bundle data into StoreBundle values for the store, either from REST content responses
 * (fromResponse, reached only through fromResponses) or from local BundleBase models
 * (toStoreBundle, and toStoreBundles for lists). The list helpers pair each element with the price
 * text at the same index of priceTexts, so a non-null priceTexts must be at least as long as the
 * bundle list or get throws. Both paths fall back to -1 when there is no background color, and
 * both use the product id as the SKU.
 */
package com.garviria.renrenex.content.store.repository

import android.graphics.Color
import com.garviria.renrenex.api.model.dto.RestfulContentBundleResponse
import com.garviria.renrenex.bundle.model.BundleBase
import com.garviria.renrenex.bundle.model.BundleImageItem
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.bundle.model.PurchasableBundle
import app.store.Price
import app.store.Promotion
import app.store.PurchaseType
import app.store.StoreBundle
import app.store.StoreBundleItem
import app.store.TiledImageItem

private fun RestfulContentBundleResponse.fromResponse(
    isInstalled: Boolean,
    priceText: String?,
    targetProductType: BundleType,
): StoreBundle {
    val productType = targetProductType

    // Items come from the list that matches targetProductType, whatever else the response holds.
    // If that list is null, error throws IllegalStateException, so a Sticker response without
    // restfulStickerBundles fails the whole conversion.
    val items: List<StoreBundleItem> = when (productType) {
        BundleType.Sticker -> this.restfulStickerBundles?.map {
            StoreBundleItem(it.imageUrl, it.thumbUrl)
        } ?: error("sticker bundle without sticker items")

        BundleType.Background -> this.restfulBackgroundBundles?.map {
            TiledImageItem(
                imageUrl = "",
                thumbnailUrl = it.thumbUrl,
                isTile = it.isTile
            )
        } ?: error("background bundle without background items")
    }

    val promotionInfo = this.promotionInfo
    val promotion = promotionInfo?.let {
        Promotion(it.bannerUrl, it.clickUrl, it.promotionId)
    }

    // Color.parseColor throws IllegalArgumentException on a string it cannot parse. With no color,
    // -1 is used, which is 0xFFFFFFFF as an ARGB int, that is opaque white.
    val backgroundColor = this.backgroundColor?.let { Color.parseColor(it) } ?: -1
    return StoreBundle(
        productId = this.productId,
        productType = productType,
        title = this.title,
        description = this.description.orEmpty(),
        thumbnailUrl = this.thumbnail,
        promotion = promotion,
        price = Price(priceText, this.price),
        productSku = this.productId,
        isNew = this.isNew,
        purchaseMethod = PurchaseType.from(this.accessType),
        isInstalled = isInstalled,
        items = items,
        backgroundColor = backgroundColor,
    )
}

fun BundleBase.toStoreBundle(
    priceText: String? = null,
    targetProductType: BundleType? = null,
): StoreBundle {

    // A PurchasableBundle takes its type from its own type name and ignores targetProductType. Any
    // other bundle needs targetProductType, or a NullPointerException is thrown.
    val productType = when (this) {
        is PurchasableBundle -> BundleType.fromName(this.type)
        else -> targetProductType
            ?: throw NullPointerException("Converting ${this.javaClass.name} should set productType manually")
    }

    val purchasable = this as? PurchasableBundle
    // Both flags set gives PurchaseOrSubscription, isSubscribable alone gives Subscription and
    // isPurchasable alone gives Purchase. Neither flag, or a bundle that is not a
    // PurchasableBundle, gives Free.
    val purchaseType = when {
        purchasable == null -> PurchaseType.Free
        purchasable.isSubscribable && purchasable.isPurchasable -> PurchaseType.PurchaseOrSubscription
        purchasable.isSubscribable -> PurchaseType.Subscription
        purchasable.isPurchasable -> PurchaseType.Purchase
        else -> PurchaseType.Free
    }

    val backgroundColor = this.backgroundInfo?.backgroundColor?.let(Color::parseColor) ?: -1
    return StoreBundle(
        productId = this.productId,
        productType = productType,
        title = this.displayTitle ?: this.title,
        description = purchasable?.description.orEmpty(),
        thumbnailUrl = this.thumbnailUrl,
        price = Price(priceText, purchasable?.price ?: 0f),
        productSku = this.productId,
        isNew = purchasable?.isNew == true,
        // Only a bundle read from an installed directory is a local one.
        isInstalled = purchasable == null,
        items = this.items.map { item ->
            when (item) {
                is BundleImageItem -> TiledImageItem(
                    imageUrl = item.sourceUrl(),
                    thumbnailUrl = item.thumbnailUrl(),
                    isTile = item.isTile()
                )

                else -> StoreBundleItem(item.sourceUrl(), item.thumbnailUrl())
            }
        },
        promotion = null,
        purchaseMethod = purchaseType,
        backgroundColor = backgroundColor,
    )
}

fun List<BundleBase>.toStoreBundles(
    priceTexts: List<String>? = null,
    productType: BundleType? = null
): List<StoreBundle> = this.mapIndexed { index, bundle ->
    bundle.toStoreBundle(priceTexts?.get(index), productType)
}

/**
 * A response is marked installed when its productId is in installedProductIds, and its price text
 * is taken by index as in toStoreBundles.
 */
fun List<RestfulContentBundleResponse>.fromResponses(
    installedProductIds: Set<String>,
    priceTexts: List<String>?,
    productType: BundleType,
): List<StoreBundle> =
    this.mapIndexed { index, resp ->
        resp.fromResponse(
            installedProductIds.contains(resp.productId),
            priceTexts?.get(index),
            productType
        )
    }
