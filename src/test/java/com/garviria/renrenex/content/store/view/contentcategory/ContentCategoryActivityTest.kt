/*
 * Resolves a deep link through StartScreens.intentFor, checks that it targets
 * ContentCategoryActivity, and then starts that activity under the full StartApplication.
 * awaitFrames returns the list's texts once "Hearts" is among them, or null if it never appears,
 * which assertNotNull then reports. The title is checked only after the list has loaded.
 */
package com.garviria.renrenex.content.store.view.contentcategory

import android.widget.TextView
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.start.StartApplication
import com.garviria.renrenex.start.StartScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.awaitFrames

/**
 * The store's category link (renrenex://content_category/love) opens the category screen, which
 * lists that category's sticker bundles from the back end's stand-in under the category's name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class ContentCategoryActivityTest {
    private val app = RuntimeEnvironment.getApplication() as StartApplication

    @After
    fun tearDown() {
        AppKoin.stopAppStart()
        app.server.stop()
    }

    @Test
    fun theCategoryLinkOpensTheCategorysBundles() {
        // intentFor returns a nullable intent, and !! makes an unrecognised link fail here.
        val intent = StartScreens.intentFor(app, "renrenex://content_category/love")!!
        assertEquals(ContentCategoryActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(ContentCategoryActivity::class.java, intent).setup().get()

        val list = screen.findViewById<RecyclerView>(R.id.item_list)
        // allViews covers every descendant of the list. takeIf yields null until "Hearts" is
        // present, so awaitFrames keeps waiting.
        val titles = awaitFrames {
            list.allViews.filterIsInstance<TextView>().map { it.text.toString() }.toList().takeIf { "Hearts" in it }
        }
        assertNotNull("the category lists its bundle", titles)
        // The title is read after the list has loaded, and must be the category's name.
        assertEquals("Love", screen.findViewById<TextView>(R.id.title_view).text.toString())
    }
}
