package com.garviria.renrenex.content.store.repository

/**
 * The sticker bundle source that the store's view models ask for under this name.
 */
typealias BundleRepository = StickerBundleRepository
