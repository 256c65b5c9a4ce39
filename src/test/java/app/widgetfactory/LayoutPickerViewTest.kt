/*
 * Builds a picker model from the grids CollageGridProvider makes for three photos of different
 * shapes on a 1000-square canvas. It binds the model to a LayoutPickerView in a live activity and
 * lays the view out. It then checks that the strip's adapter holds one item per emitted option,
 * and that clicking the first grid option emits exactly one selection pointing at it.
 */
package app.widgetfactory

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.domain.CollageGridProvider
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutPickerModel
import com.garviria.renrenex.editor.layoutpicker.domain.TorviVexOption
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The editor's grid picker page: bound to the picker model of a 3-photo collage, its strip lists one
 * cell per offered layout, and tapping a grid cell picks that grid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutPickerViewTest {

    @Test
    fun listsTheLayoutsForThePhotos_andATapPicksOne() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val canvas = CBRectF(0f, 0f, 1000f, 1000f)
        val photos = listOf(CBSizeF(1200f, 800f), CBSizeF(800f, 1200f), CBSizeF(1000f, 1000f))
        val provider = CollageGridProvider()
        val grids = provider.generateGrids(canvas, photos)
        // The first non-empty grid is the initial pick; first throws if every grid is empty.
        val model = LayoutPickerModel(
            3, grids, provider.generateFallbackGrids(canvas, photos),
            Observable.just(CBSize(1000, 1000)), grids.first { !it.isEmpty() }
        )

        val view = LayoutPickerView(
            ContextThemeWrapper(activity, com.garviria.renrenex.google_beta.R.style.Theme_MaterialComponents_Light_NoActionBar)
        )
        activity.setContentView(FrameLayout(activity).apply {
            addView(view, ViewGroup.LayoutParams(1080, 800))
        })
        view.bindWidget(model)
        // Drains work queued on the paused main looper before measuring, and again after layout.
        shadowOf(Looper.getMainLooper()).idle()
        view.measure(1080, 800)
        view.layout(0, 0, 1080, 800)
        shadowOf(Looper.getMainLooper()).idle()

        val options = model.options.blockingFirst()
        val strip = view.findViewById<RecyclerView>(LayoutPickerIds.listA)
        assertEquals(options.size, strip.adapter!!.itemCount)

        val picked = options.indexOfFirst { it.optionType == TorviVexOption.OptionType.Grid }
        // Subscribed before the click so the selection the click emits is recorded.
        val selections = model.selections.test()
        // Scrolling and a fresh layout make sure a view holder exists for that position. With no
        // grid option, picked is -1 and the lookup gives null.
        strip.scrollToPosition(picked)
        strip.measure(1080, 600)
        strip.layout(0, 0, 1080, 600)
        strip.findViewHolderForAdapterPosition(picked)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // single fails unless the click gave exactly one selection.
        val selection = selections.values().single()
        assertEquals(picked, selection.index)
        // The picked grid has one slot for each of the three photos.
        assertEquals(3, selection.option.gridModel!!.slotCount)
        assertTrue(selection.option.matchesGridModel(options[picked].gridModel!!))
    }
}
