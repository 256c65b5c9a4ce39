/*
 * Names the store's tabs; NON stands for a position that matches none of them.
 */
package com.garviria.renrenex.content.store.view

enum class ContentStoreTab {
    STICKERS,
    BACKGROUND,
    MY_ITEM,
    NON
}
