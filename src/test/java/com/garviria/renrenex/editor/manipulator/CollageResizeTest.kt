/*
 * Resizes a 1000 by 1000 collage holding two scraps to a 1:1 canvas size, then checks the new
 * width and where each scrap's point lands. The target side is read from AppHolder's display info,
 * so AppHolder must be initialised first.
 */
package com.garviria.renrenex.editor.manipulator

import android.app.Application
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.model.CanvasSize
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.util.android.AppHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin

/**
 * Resizing the canvas: a scrap touching the right edge keeps its distance to that edge, a scrap in
 * the middle moves in proportion, and the collage takes the new size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollageResizeTest {
    /**
     * A bare scrap model with a fixed 100 by 100 size, whose positioning point is placed at the
     * given coordinates.
     */
    private class TestScrap(x: Float, y: Float) : BaseScrapModel("test") {
        init {
            size = CBSizeF(100f, 100f)
            positioning = CBPositioning(x, y)
        }
    }

    @Before
    fun setUp() {
        AppHolder.init(RuntimeEnvironment.getApplication())
        AppKoin.start(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = AppKoin.stop()

    @Test
    fun edgeScrapsKeepTheirEdgeDistanceAndOthersScale() {
        val side = AppHolder.displayInfo.size.width
        val collage = Collage.create(1000, 1000, Background.transparent)
        val atRightEdge = TestScrap(950f, 500f).also { collage.addScrap(it) }
        val inMiddle = TestScrap(500f, 400f).also { collage.addScrap(it) }

        // doo applies the resize command to the collage directly.
        resizeCanvasCommand(CanvasSize(1f, "1:1"), collage).doo(collage)

        assertEquals(side, collage.width)
        // With a side of 1080, the edge scrap goes to x 1030, still 50 from the right edge. The y
        // values 500 and 400 become 540 and 432, and the middle scrap's x becomes 540.
        assertEquals(side - 50f, atRightEdge.positioning.point.x, 0.01f)
        assertEquals(500f * side / 1000, atRightEdge.positioning.point.y, 0.01f)
        assertEquals(500f * side / 1000, inMiddle.positioning.point.x, 0.01f)
        assertEquals(400f * side / 1000, inMiddle.positioning.point.y, 0.01f)
    }
}
