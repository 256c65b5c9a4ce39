/*
 * Pages is a TagBundleRepository that records each page request and answers with an empty page
 * whose cursor is offset + limit, tagged with a "name" only when one is given. Each test calls
 * fetchPage on a TagStickerListLiveData with a cursor, idles the main looper, and then checks the
 * recorded (type, limit, offset) triples and searchName.
 */
package com.garviria.renrenex.content.store.repository

import android.app.Application
import android.os.Looper
import app.store.Category
import app.store.StoreBundle
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A tag's bundle pages: 30 a page from the cursor of the last page (a missing or unreadable cursor
 * starts over), and the tag's name as the pages report it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TagStickerListLiveDataTest {

    private class Pages(private val name: String?) : TagBundleRepository {
        /**
         * Holds one entry per getBundlePage call, in call order.
         */
        val asked = mutableListOf<Triple<BundleType, Int, Long>>()

        override fun getBundlePage(
            tagId: String,
            productType: BundleType,
            limit: Int,
            offset: Long
        ): DataWithLoadMoreInfo<StoreBundle> {
            asked += Triple(productType, limit, offset)
            // The next cursor is the offset plus the limit; for example, 0 + 30 gives "30", which
            // is the cursor the first test passes back.
            return DataWithLoadMoreInfo<StoreBundle>(emptyList(), LoadMoreInfo(true, "${offset + limit}"))
                .apply { if (name != null) set("name", name) }
        }

        override fun getAllBundles(): Single<List<StoreBundle>> = Single.just(emptyList())
        /**
         * The pager is given this repository, so its fetches come back to getBundlePage.
         */
        override fun getBundlePager(tagId: String, productType: BundleType) =
            TagStickerListLiveData(tagId, productType, this)
        override fun getFeaturedBundles(): Single<List<StoreBundle>> = Single.just(emptyList())
        override fun getPopularProducts(count: Int): Single<List<Category>> = Single.just(emptyList())
    }

    @Test
    fun pagesFollowTheCursorAndCarryTheTagName() {
        val pages = Pages("Love")
        val list = pages.getBundlePager("1", BundleType.Sticker)

        // A null cursor starts at offset 0.
        list.fetchPage(null)
        // The cursor "30" is read as offset 30. Both requests ask for a limit of 30.
        list.fetchPage(LoadMoreInfo(true, "30"))
        // Idling the main looper first lets the fetched pages be delivered before anything is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            listOf(Triple(BundleType.Sticker, 30, 0L), Triple(BundleType.Sticker, 30, 30L)),
            pages.asked
        )
        // searchName takes the page's "name" value.
        assertEquals("Love", list.searchName.value)
    }

    @Test
    fun anUnreadableCursorStartsOverAndANamelessPageKeepsNoName() {
        val pages = Pages(null)
        // The list is built directly with the Background type, which reaches the repository
        // unchanged.
        val list = TagStickerListLiveData("1", BundleType.Background, pages)

        // "next" is not a number, so the request falls back to offset 0.
        list.fetchPage(LoadMoreInfo(true, "next"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(Triple(BundleType.Background, 30, 0L)), pages.asked)
        // When the page carries no "name", searchName stays null.
        assertNull(list.searchName.value)
    }
}
