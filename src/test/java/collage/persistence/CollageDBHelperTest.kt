/*
 * Runs CollageDBHelper against Robolectric's SQLite, with a FileStore and an EventLogger built as
 * JDK dynamic proxies and registered in Koin before the helper is made. The main test creates two
 * records and fills only the first through updateCollage with a translated collage struct. It then
 * checks the listing, the unsaved-id list and the scrap read back, deletes twice and counts
 * listener calls. A second test expects an IllegalArgumentException for an id that was never
 * created.
 */
package collage.persistence

import android.app.Application
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.translator.CollageJsonTranslator
import com.garviria.util.file.FileStore
import logging.EventLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/**
 * The collage list on Robolectric's SQLite: a saved collage is listed with its thumbnail, read
 * back from its struct, and gone once deleted; an unsaved one is kept out of the list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollageDBHelperTest {

    /**
     * The same translator writes the struct JSON here and is given to the helper, which reads it
     * back.
     */
    private val translator = CollageJsonTranslator()

    /** A ready store whose display path is the stored path. */
    private val fileStore = proxy<FileStore> { name, args ->
        when (name) {
            "isReady" -> true
            "toDisplayPath" -> args!![0]
            else -> null
        }
    }

    /**
     * Assigned in setUp, after Koin holds the file store and logger.
     */
    private lateinit var dbHelper: CollageDBHelper

    @Before
    fun setUp() {
        val logger = proxy<EventLogger> { _, _ -> null }
        // Koin must be running before the helper is built; tearDown stops it, because starting
        // Koin while it is already running throws.
        startKoin { modules(module { single { fileStore }; single { logger } }) }
        dbHelper = CollageDBHelper(RuntimeEnvironment.getApplication(), translator, fileStore)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun savedCollageIsListedReadAndDeleted() {
        var changes = 0
        // Counts change notifications; the total is checked once every create, update and delete
        // is done.
        dbHelper.addListener { changes++ }
        val collage = Collage.create(900, 600, Background.fromUrl("https://example.test/bg.png"))
        val scrap = ImageScrapModel.createEmpty().apply { image = ImageModel("https://example.test/a.jpg", false, false) }
        collage.addScrap(scrap)

        val id = dbHelper.createRecord()
        val unsaved = dbHelper.createRecord()
        // The 1.5f and the 2 are read back below as aspectRatio and pageCount.
        dbHelper.updateCollage(
            id, "/files/thumb.png", true, 1.5f, false, 2,
            modifiedTime = 1000L, structJson = translator.toJsonDefault(collage)
        )

        val listed = dbHelper.getCollageThumbnails()
        assertEquals(listOf(id), listed.map { it.id })
        assertEquals(1.5f, listed[0].aspectRatio)
        assertEquals(2, listed[0].pageCount)
        assertEquals("/files/thumb.png", listed[0].thumbnailPath)
        // getNotUserSavedCollageIds returns ids as strings, so the Long id is converted before the
        // comparison.
        assertEquals(listOf(unsaved.toString()), dbHelper.getNotUserSavedCollageIds())

        val read = dbHelper.queryCollageById(id)
        assertEquals(id, read.id)
        // The path comes back as it was stored because the proxy's toDisplayPath returns its
        // argument.
        assertEquals("/files/thumb.png", read.thumb?.path)
        assertEquals("https://example.test/a.jpg", read.getScrap(scrap.id)?.imageUrl)

        // The first delete removes the row and returns true; the second finds nothing and returns
        // false.
        assertTrue(dbHelper.deleteCollage(id))
        assertFalse(dbHelper.deleteCollage(id))
        assertTrue(dbHelper.getCollageThumbnails().isEmpty())
        assertEquals(2, changes)
    }

    @Test(expected = IllegalArgumentException::class)
    fun anUnknownCollageIsRefused() {
        dbHelper.queryCollageById(12345L)
    }

    /**
     * Builds a proxy for interface T. A getter name is turned into a property name, so "getFoo"
     * becomes "foo", and answer can switch on that name; any name it doesn't match gets null.
     */
    private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>?) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            val name = method.name.removePrefix("get").replaceFirstChar { it.lowercase() }
            // Names that start with "is", such as "isReady", are passed on whole.
            answer(if (method.name.startsWith("is")) method.name else name, args)
        } as T
}
