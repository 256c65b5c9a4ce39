/*
 * Opens the decorator picker that the Koin factory gives for a test editor, picks a decorator by
 * its name, and checks one scrap's height before and after undoing the picker's command. tearDown
 * resets the Rx handler and Koin.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker

import android.app.Application
import android.os.Looper
import com.garviria.common.CBSizeF
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.ServiceLocator
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.TestEditor

/**
 * The strategy picker's decorator tab, built by the PickerFactory that Koin gives for an editor (as
 * ShowStrategyPickerAction asks for it): a decorator picked there changes the editor's collage as
 * one step that can be undone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DecoratorPickerTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestEditor.startApp(context)

    @After
    fun tearDown() {
        // Clears the IO scheduler handler that the test installs, so later tests get the normal
        // schedulers back.
        RxJavaPlugins.reset()
        AppKoin.stop()
    }

    @Test
    fun aPickedDecoratorChangesTheCollageAsOneStep() {
        // Runs work scheduled on the IO scheduler on the calling thread, so the decorator's change
        // is finished by the time the looper is idled.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val collage = Collage.create(600, 600, Background.transparent)
        collage.addScrap(ImageScrapModel.createEmpty().apply { size = CBSizeF(400f, 300f) })
        val editor = TestEditor.create(context, collage)
        val picker = ServiceLocator.get(PickerFactory::class.java, editor).createDecoratorPicker(PickerState(Tab.Decorator))
        picker.start()

        val widget = picker.decoratorPickerWidget
        widget.select(widget.decorators.first { it.name == "Shrink Scrap" })
        // Runs the main-thread tasks that the selection posted before the assertion reads the
        // collage.
        shadowOf(Looper.getMainLooper()).idle()

        // The short side loses 10.
        assertEquals(290f, editor.collage.scraps.single().size.height, 0.01f)
        // Undoing the picker's single current command brings the height back to 300, which shows
        // the whole change sits in that one command.
        picker.commands.value.undo(editor.collage)
        assertEquals(300f, editor.collage.scraps.single().size.height, 0.01f)
    }
}
