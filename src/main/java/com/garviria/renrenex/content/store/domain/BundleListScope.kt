package com.garviria.renrenex.content.store.domain

/**
 * Defines different scopes/sources for bundle list in the content store.
 */
enum class BundleListScope {
    SingleBundle,

    AllBundles,

    SearchedBundles,

    MyItem,

    ContentCategory,

    BackgroundPicker,

    BackgroundPickerSearch
}
