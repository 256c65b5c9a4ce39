/*
 * Enumerates the storage areas that FileStore resolves to directories through getScopeDirectory.
 */
package com.garviria.util.file

/**
 * Storage scope identifiers.
 */
enum class StorageScope {
    PrivateRoot,
    PublicCache,
    PublicCacheFrequentClear,
    PrivateCache,
    Camera,
    BundleRoot,
    BundleBackground,
    BundleFont,
    BundleFilter,
    BundleOverlay,
    MultiPage
}
