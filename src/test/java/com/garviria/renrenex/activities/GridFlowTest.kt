/*
 * Hosts a bare Fragment in a plain FragmentActivity, gets HomeNavigator from Koin with that
 * fragment as its parameter, and calls openGridFlow. GridFlowActivity is then built from the
 * intent that home started. The test checks that the skip button is visible, waits until the grid
 * RecyclerView has children, and taps the add-photo button, expecting PhotoPickerActivity to be
 * started. AppHolder, ElroDor and AppKoin are set up in that order before each test.
 */
package com.garviria.renrenex.activities

import android.app.Application
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeNavigator
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.ui.photopicker.PhotoPickerActivity
import com.garviria.util.android.AppHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.await
import testsupport.tap

/**
 * Home opens the grid flow, which shows its grid options before any photo is
 * picked, with the skip button.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GridFlowTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHolder.init(context)
        ElroDor.init(context)
        AppKoin.start(context)
    }

    @After
    fun tearDown() {
        AppKoin.stop()
    }

    @Test
    fun homeOpensTheGridFlowWithItsGridOptions() {
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = Fragment()
        // commitNow attaches the fragment at once, so it is added to home before the navigator is
        // given it.
        home.supportFragmentManager.beginTransaction().add(page, "page").commitNow()
        GlobalContext.get().get<HomeNavigator> { parametersOf(page) }.openGridFlow()
        val flow = Robolectric.buildActivity(GridFlowActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals(View.VISIBLE, flow.findViewById<View>(R.id.skip_button).visibility)
        val shown = await {
            // The view can be missing or empty before layout and binding; the poll ends only once
            // at least one grid option is laid out.
            flow.findViewById<RecyclerView>(R.id.gridview_photos)?.takeIf { it.childCount > 0 }
        }
        assertNotNull("the grid options are shown", shown)
        // Its add-photos button, tapped, opens the photo picker.
        tap(flow.findViewById(R.id.btn_add_photo))
        // Polls until the flow has recorded a started activity, then compares its class name.
        assertEquals(PhotoPickerActivity::class.java.name, await { shadowOf(flow).nextStartedActivity }?.component?.className)
    }
}
