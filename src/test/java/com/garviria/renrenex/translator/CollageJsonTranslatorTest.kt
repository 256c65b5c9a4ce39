package com.garviria.renrenex.translator

import android.app.Application
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.model.gson.CollageRoot
import logging.EventLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import java.lang.reflect.Proxy
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A collage goes to its stored JSON and back through the collage model's versioned Gson.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollageJsonTranslatorTest {

    private val translator = CollageJsonTranslator()

    /**
     * A parse failure is reported to the EventLogger before it is rethrown; this one only keeps
     * the errors.
     */
    private val loggedErrors = mutableListOf<Throwable>()

    @Before
    fun setUp() {
        val logger = Proxy.newProxyInstance(
            EventLogger::class.java.classLoader, arrayOf(EventLogger::class.java)
        ) { _, method, args ->
            if (method.name == "logException") (args?.get(0) as? Throwable)?.let { loggedErrors += it }
            null
        } as EventLogger
        startKoin { modules(module { single { logger } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun photo(url: String, slot: Int): ImageScrapModel = ImageScrapModel.createEmpty().apply {
        image = ImageModel(url, false, false)
        size = CBSizeF(600f, 400f)
        positioning = CBPositioning(CBPointF(300f, 200f), 0.5f, 1.5f, 3)
        frameSlotNumber = slot
    }

    @Test
    fun collageKeepsItsScrapsThroughJson() {
        val collage = Collage.create(1200, 800, Background.fromUrl("https://example.test/bg.png"))
        val first = photo("https://example.test/a.jpg", 0)
        val sticker = photo("https://example.test/s.png", -1).apply { isSticker = true }
        val text = TextScrapModel.createDefault().apply { setText("hello") }
        collage.addScrap(first)
        collage.addScrap(sticker)
        collage.addScrap(text)

        val json = translator.toJsonString(collage, CollageRoot.STRUCT_DEFAULT_VERSION)
        val parsed = translator.parseCollageVersion(json, CollageRoot.STRUCT_DEFAULT_VERSION)

        assertEquals(collage.size, parsed.size)
        assertEquals(3, parsed.scraps.size)
        val parsedFirst = parsed.getScrap(first.id) as ImageScrapModel
        assertEquals("https://example.test/a.jpg", parsedFirst.imageUrl)
        assertEquals(first.positioning, parsedFirst.positioning)
        assertEquals(first.size, parsedFirst.size)
        assertEquals(0, parsedFirst.frameSlotNumber)
        assertTrue((parsed.getScrap(sticker.id) as ImageScrapModel).isSticker)
        assertEquals("hello", (parsed.getScrap(text.id) as TextScrapModel).textModel.text)
        assertEquals(listOf(sticker.id), parsed.stickerScraps.map { it.id })
    }

    @Test
    fun aDuplicateScrapIdKeepsTheFirstScrap() {
        val collage = Collage.create(100, 100, Background.fromUrl("https://example.test/bg.png"))
        val scrap = photo("https://example.test/a.jpg", 0)
        collage.addScrap(scrap)
        collage.addScrap(photo("https://example.test/b.jpg", 1).apply { id = scrap.id })

        assertEquals(1, collage.scraps.size)
        assertEquals("https://example.test/a.jpg", collage.getScrap(scrap.id)?.imageUrl)
    }

    @Test(expected = IllegalArgumentException::class)
    fun anEmptyStructIsRefused() {
        translator.parseCollageVersion("", CollageRoot.STRUCT_DEFAULT_VERSION)
    }
}
