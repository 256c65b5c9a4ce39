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

/**
 * Builds a StoreBundle from the REST response, taking the type from the caller instead of the
 * response. Throws IllegalStateException when the item list for that type is null; an empty list
 * is accepted.
 */
private fun RestfulContentBundleResponse.fromResponse(
    isInstalled: Boolean,
    priceText: String?,
    targetProductType: BundleType,
): StoreBundle {
    val productType = targetProductType

    // This when must stay exhaustive over BundleType, so a new type will not compile until it gets
    // a branch here.
    val items: List<StoreBundleItem> = when (productType) {
        BundleType.Sticker -> this.stickers?.map {
            StoreBundleItem(it.imageUrl, it.thumbnailUrl)
        } ?: error("sticker bundle without sticker items")

        BundleType.Background -> this.backgrounds?.map {
            TiledImageItem(
                imageUrl = "",
                thumbnailUrl = it.thumbnailUrl,
                isTile = it.isTile
            )
        } ?: error("background bundle without background items")
    }

    val promotionInfo = this.promotionInfo
    val promotion = promotionInfo?.let {
        Promotion(it.bannerUrl, it.clickUrl, it.promotionId)
    }

    // Without a color string the bundle gets -1. A malformed string makes parseColor throw and
    // aborts the whole mapping.
    val backgroundColor = this.backgroundColor?.let { Color.parseColor(it) } ?: -1
    return StoreBundle(
        id = this.productId,
        type = productType,
        title = this.title,
        description = this.description.orEmpty(),
        picture = this.thumbUrl,
        promotion = promotion,
        price = Price(priceText, this.price),
        requiredAppVersion = this.requiredAppVersion,
        isNew = this.isNew,
        purchaseType = PurchaseType.convert(this.accessType),
        isInstalled = isInstalled,
        items = items,
        bgColor = backgroundColor,
    )
}

/**
 * PurchasableBundle takes its type from its own name and ignores targetProductType. Any other
 * BundleBase must pass targetProductType or this throws.
 */
fun BundleBase.toStoreBundle(
    priceText: String? = null,
    targetProductType: BundleType? = null,
): StoreBundle {

    val productType = when (this) {
        is PurchasableBundle -> BundleType.fromName(this.type)
        else -> targetProductType
            ?: throw NullPointerException("Converting ${this.javaClass.name} should set productType manually")
    }

    // Subscribable and purchasable together gives PurchaseOrSubscription; neither gives Free.
    val purchaseType = when {
        this.isSubscribable && this.isPurchasable -> PurchaseType.PurchaseOrSubscription
        this.isSubscribable -> PurchaseType.Subscription
        this.isPurchasable -> PurchaseType.Purchase
        else -> PurchaseType.Free
    }

    val backgroundColor = this.appearance?.backgroundColor?.let(Color::parseColor) ?: -1
    // productId, title, description and thumbnailUrl must be non-null, or the !! below throws
    // NullPointerException.
    return StoreBundle(
        id = this.productId!!,
        type = productType,
        title = this.title!!,
        description = this.description!!,
        picture = this.thumbnailUrl!!,
        price = Price(priceText, this.price),
        requiredAppVersion = this.requiredAppVersion,
        isNew = this is PurchasableBundle && this.isNew,
        isInstalled = this.isInstalled,
        items = this.items.map { item ->
            when (item) {
                is BundleImageItem -> TiledImageItem(
                    imageUrl = item.imgSubpath,
                    thumbnailUrl = item.thumbnailSubpath,
                    isTile = item.isTile
                )

                else -> StoreBundleItem(item.imgSubpath, item.thumbnailSubpath)
            }
        },
        promotion = this.promotionInfo?.let {
            Promotion(it.bannerUrl, it.clickUrl, it.promotionId)
        },
        purchaseType = purchaseType,
        bgColor = backgroundColor,
    )
}

/**
 * When given, priceTexts must be at least as long as this list, because get(index) throws
 * otherwise.
 */
fun List<BundleBase>.toStoreBundles(
    priceTexts: List<String>? = null,
    productType: BundleType? = null
): List<StoreBundle> = this.mapIndexed { index, bundle ->
    bundle.toStoreBundle(priceTexts?.get(index), productType)
}

/**
 * A bundle counts as installed when its productId is in installedProductIds. priceTexts, when
 * given, must be at least as long as this list.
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
