package com.garviria.renrenex.collageview

import android.app.Application
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The collage canvas draws in collage units scaled to the view: the scale is (view width + 1) /
 * collage width, and it is known only once both the view and the collage have a size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollageViewScaleTest {

    private fun layOut(view: CollageView, width: Int, height: Int) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, width, height)
    }

    @Test
    fun theScaleFollowsTheViewWidthOverTheCollageWidth() {
        val view = CollageView(RuntimeEnvironment.getApplication())
        layOut(view, 399, 300)
        assertFalse(view.viewScale.hasValue())

        view.setCollageSize(800, 600)
        assertEquals(0.5f, view.viewScale.value!!, 1e-6f)
        assertEquals(0.5f, view.collageViewWidget.scaleRelay.value!!, 1e-6f)

        layOut(view, 1599, 1200)
        assertEquals(2f, view.viewScale.value!!, 1e-6f)
    }
}
