/*
 * Keeps the most recently used stickers, newest first, as a JSON array of image and thumbnail URLs
 * in a private preferences file, and presents them as one free bundle. recordUsedItems and
 * removeBundles both read the stored list through loadItems and rewrite it through saveItems, and
 * saveItems notifies every registered listener after each write. The bundle getter rereads the
 * preferences on each access, so it reflects the last save rather than a cached copy.
 */
package com.garviria.renrenex.content.store.repository

import android.content.Context
import com.garviria.renrenex.bundle.model.AssetBundleInfo
import com.garviria.renrenex.bundle.model.Bundle2
import com.garviria.renrenex.bundle.model.BundleBase
import com.garviria.renrenex.bundle.model.BundleItem
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The stickers used most recently, newest first, kept in their own preferences and shown as the
 * "recent" sticker bundle. Listeners hear every change of the list.
 */
class RecentStickerBundleManager(
    context: Context,
    private val title: String,
    private val description: String,
) {

    fun interface Listener {
        fun onRecentStickersChanged()
    }

    /**
     * A preferences file of its own, so its single key cannot clash with other settings.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside its own callback
     * without disturbing the iteration in saveItems.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    /**
     * The recent stickers as one bundle; its cover is the newest sticker's thumbnail.
     */
    val recentStickersBundle: BundleBase
        get() {
            // Built anew on each read. An empty list gives a bundle with an empty cover and no
            // items.
            val items = loadItems()
            val info = AssetBundleInfo(
                productId = PRODUCT_ID,
                title = title,
                titleTranslatedString = description,
                isFree = true,
            )
            return Bundle2(items.firstOrNull()?.thumbnailUrl().orEmpty(), info, items)
        }

    /**
     * Moves the used stickers to the front; a sticker used again is not listed twice.
     */
    fun recordUsedItems(items: List<BundleItem>) {
        if (items.isEmpty()) return
        // Stickers are identified by source URL, not by object identity.
        val used = items.map { it.sourceUrl() }.toSet()
        // The used items go in front, followed by the older entries that were not just used. For
        // example, with A, B, C stored and B, D used, the result is B, D, A, C.
        val merged = items + loadItems().filterNot { it.sourceUrl() in used }
        // distinctBy also collapses a sticker that appears twice in the same call, and take trims
        // the oldest entries beyond MAX_ITEMS.
        saveItems(merged.distinctBy { it.sourceUrl() }.take(MAX_ITEMS))
    }

    /**
     * Drops the stickers that come from the given bundles.
     */
    fun removeBundles(productIds: List<String>) {
        if (productIds.isEmpty()) return
        // An item is dropped when its source URL contains the id as a whole path segment, for
        // example "/pack1/" for id pack1. A null source URL becomes empty and is always kept.
        val kept = loadItems().filterNot { item ->
            productIds.any { id -> item.sourceUrl().orEmpty().contains("/$id/") }
        }
        saveItems(kept)
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    private fun loadItems(): List<BundleItem> {
        // With nothing stored yet, the list is empty and no JSON is parsed.
        val json = prefs.getString(KEY_ITEMS, null) ?: return emptyList()
        val array = JSONArray(json)
        return (0 until array.length()).map { index ->
            val entry = array.getJSONObject(index)
            // Only the image and thumbnail URLs are persisted, so every item is rebuilt as a
            // sticker from those two strings.
            BundleItem.fromSticker(entry.getString(KEY_IMAGE), entry.getString(KEY_THUMBNAIL))
        }
    }

    private fun saveItems(items: List<BundleItem>) {
        val array = JSONArray()
        items.forEach { item ->
            array.put(
                JSONObject()
                    .put(KEY_IMAGE, item.sourceUrl())
                    .put(KEY_THUMBNAIL, item.thumbnailUrl())
            )
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the loadItems call that listeners trigger already sees the new list.
        prefs.edit().putString(KEY_ITEMS, array.toString()).apply()
        // Runs on the caller's thread, synchronously after every save, including saves that
        // changed nothing.
        listeners.forEach { it.onRecentStickersChanged() }
    }

    companion object {
        const val PRODUCT_ID = "com.garviria.renrenex.recent"
        private const val PREFS_NAME = "recent_sticker_bundle"
        private const val KEY_ITEMS = "items"
        private const val KEY_IMAGE = "image"
        private const val KEY_THUMBNAIL = "thumbnail"
        /**
         * The cap applies only in recordUsedItems. removeBundles can only shrink the list.
         */
        private const val MAX_ITEMS = 30
    }
}
