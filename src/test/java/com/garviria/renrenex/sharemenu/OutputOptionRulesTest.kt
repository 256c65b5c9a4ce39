/*
 * Checks the option sets that OutputOptionDialog offers and the files and sizes that
 * ExportParam.create plans for each ShareOption. The first test shows the sheet in a themed host
 * activity and reads its adapter's currentList. The second test exports a two-page group, where
 * the first page is 600x400 and animated and the second is 400x800 and still, and formats each
 * planned output as "extension WxH".
 */
package com.garviria.renrenex.sharemenu

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.controller.exporter.ExportParam
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGroup
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.util.file.FileManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

/**
 * Output options: which options the "Save as" sheet offers, and what each option exports
 * (pages, video or image, size).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OutputOptionRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun sheetOffersPagesBeforeVideoBeforeImage() {
        // The theme is set on the activity before setup(), so it is in place when onCreate runs
        // and the sheet's views are inflated.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme_NoActionBar) }.setup().get()
        fun offered(isAnimated: Boolean, pageCount: Int): List<ShareOption> {
            val sheet = OutputOptionDialog.newInstance(isAnimated, pageCount)
            sheet.show(activity.supportFragmentManager, null)
            // Idling lets the show() transaction commit, so that requireView() has a view to
            // return.
            shadowOf(Looper.getMainLooper()).idle()
            val list = sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            // dismissNow() removes the sheet at once, so the next offered() call shows its sheet
            // into a clear fragment manager.
            return (list.adapter as OutputOptionAdapter).currentList.map { it.outputOption }
                .also { sheet.dismissNow() }
        }
        // Animated with 3 pages offers only the page choices; animated with 1 page offers the
        // video choices; still with 1 page offers the image choices.
        assertEquals(listOf(ShareOption.AllPages, ShareOption.CurrentPage), offered(true, 3))
        assertEquals(
            listOf(ShareOption.Video, ShareOption.VideoToImage, ShareOption.VideoToHdImage),
            offered(true, 1)
        )
        assertEquals(listOf(ShareOption.Image, ShareOption.HdImage), offered(false, 1))
    }

    @Test
    fun exportFollowsTheOption() {
        fun page(width: Int, height: Int) = PageCollage.create(Collage.create(width, height, Background.lightGray()))
        val pages = CollageGroup(1, listOf(page(600, 400), page(400, 800)))
        // The first page is animated, the second is still.
        fun export(option: ShareOption, pageIndex: Int = 0) = ExportParam.create(
            ShareSettings(pages, pageIndex, true, 0.3f, option), listOf(true, false), FileManager(context)
        ).map { "${it.outputFile.extension} ${it.outputWidth}x${it.outputHeight}" }

        // Sizes are scaled so that the longer side hits the target, rounded to the nearest pixel.
        // 600x400 becomes 2048 x 400·2048/600 = 1365.3 → 1365; the HD size is 4096 x 2730.7 →
        // 2731; the video size is 1280 x 853.3 → 853.
        assertEquals(listOf("jpeg 2048x1365", "jpeg 1024x2048"), export(ShareOption.AllPages))
        assertEquals(listOf("jpeg 1024x2048"), export(ShareOption.CurrentPage, pageIndex = 1))
        // A video option saves an animated page as video and a still page as an image.
        assertEquals(listOf("mp4 1280x853"), export(ShareOption.Video))
        assertEquals(listOf("jpeg 1024x2048"), export(ShareOption.Video, pageIndex = 1))
        assertEquals(listOf("jpeg 4096x2731"), export(ShareOption.VideoToHdImage))
        // A page index past the end exports the last page.
        assertEquals(listOf("jpeg 2048x4096"), export(ShareOption.HdImage, pageIndex = 5))
    }
}
