/*
 * Builds a 640 by 480 collage with one image scrap, serializes it with CollageJsonTranslator and
 * passes the inner collage.json element to DebugPanelActivity through EXTRA_COLLAGE. The panel's
 * text is read once after setup and again after the switch button is tapped. The first text must
 * mention the size, the image URL and the background; the second must mention the size and
 * grid_name but not the background. AppKoin is started before each test and stopped after it.
 */
package com.garviria.renrenex.activities

import android.app.Application
import android.content.Intent
import android.widget.TextView
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.translator.CollageJsonTranslator
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.tap

/**
 * The debug panel shows a collage's JSON (the collage object as a page struct holds it),
 * and its switch shows the simplified form: size, grid and scraps, without the background.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebugPanelActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AppKoin.start(context)

    @After
    fun tearDown() = AppKoin.stop()

    @Test
    fun thePanelShowsTheCollageJson() {
        val collage = Collage.create(640, 480, Background.lightGray())
        collage.addScrap(ImageScrapModel.createEmpty().apply {
            image = ImageModel("https://example.test/a.jpg", false, false)
            size = CBSizeF(100f, 100f)
            positioning = CBPositioning(CBPointF(50f, 50f), 0f, 1f, 1)
        })
        // The translator's output wraps the struct, so only the "json" member under "collage" is
        // taken and turned back into a JSON string.
        val json = JsonParser().parse(CollageJsonTranslator().toJsonDefault(collage))
            .asJsonObject.getAsJsonObject("collage").get("json").toString()
        val intent = Intent(context, DebugPanelActivity::class.java).putExtra(DebugPanelActivity.EXTRA_COLLAGE, json)
        val activity = Robolectric.buildActivity(DebugPanelActivity::class.java, intent).setup().get()
        // A lambda rather than a value, so each call rereads the TextView and sees the text the
        // tap puts there.
        val shown = { activity.findViewById<TextView>(R.id.textCollageStructure).text.toString() }

        // The first argument is the failure message, so a failed check prints the text that was
        // shown.
        assertTrue(shown(), shown().contains("640") && shown().contains("example.test/a.jpg") && shown().contains("background"))
        tap(activity.findViewById(R.id.btnSwitch))
        assertTrue(shown(), shown().contains("640") && shown().contains("grid_name"))
        assertFalse(shown().contains("background"))
    }
}
