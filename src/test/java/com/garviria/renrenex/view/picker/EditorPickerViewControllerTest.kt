/*
 * Builds a real editor with TestEditor and hosts EditorLayoutBinding in a Robolectric
 * FragmentActivity. It resolves DrasaLorContract from Koin with five parameters and attaches the
 * editor to it. Opening the background picker, and then a photo scrap's editor, should each leave
 * the matching view as the first child of view_picker_container. Posted UI work runs only when the
 * main looper is idled, so each start is followed by idle(). The picker bar is stopped and the
 * MultiPage scope closed at the end, before tearDown stops Koin.
 */
package com.garviria.renrenex.view.picker

import activityresult.ActivityResultHolderProvider
import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.multipage.ui.EditorLayoutBinding
import com.garviria.renrenex.editor.layoutpicker.view.background.StandaloneBackgroundPickerView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.multipage.DrasaLorNavigator
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.util.keyboard.KeyboardControllerFactory
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.view.picker.border.BorderPickerView
import qa.DrasaLorContract
import testsupport.AppKoin
import testsupport.TestEditor

/**
 * The editor's picker bar (DrasaLorContract from EditorScreenModule, as DrasaLorActivity resolves
 * it) shows the background picker once the editor opens it, and a photo's border picker.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorPickerViewControllerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The app's Koin modules come up first, then the image loader that newResourcerManager
        // draws from.
        TestEditor.startApp(context)
        ElroDor.init(context)
    }

    @After
    fun tearDown() = AppKoin.stop()

    @Test
    fun theEditorsBackgroundPickerOpensInThePickerBar() {
        val editor = TestEditor.create(context)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val binding = EditorLayoutBinding.inflate(host.layoutInflater)
        host.setContentView(binding.root)
        // getOrCreateScope reuses any live scope with this id, so the scope is closed at the end
        // of the test.
        val scope = GlobalContext.get().getOrCreateScope("MultiPage", named("MultiPage"))
        val keyboard = KeyboardControllerFactory.createForActivity(host, CompositeDisposable(), false)
        // This flow needs no activity results, so the provider returns a null holder.
        val results = object : ActivityResultHolderProvider {
            override fun getActivityResultHolder() = null
        }
        // parametersOf hands the host, results provider, root view, keyboard controller and
        // repository to the DrasaLorContract definition in this order.
        val pickerBar = GlobalContext.get().get<DrasaLorContract> {
            parametersOf(host, results, binding.root, keyboard, scope.get<MultiPageScopedRepository>())
        }
        pickerBar.attachEditor(editor, DrasaLorNavigator(host), ElroDor.newResourcerManager())

        val backgroundPicker = editor.manipulatorProvider.createBackgroundPicker().apply { start() }
        shadowOf(Looper.getMainLooper()).idle()

        val container = binding.root.findViewById<ViewGroup>(R.id.view_picker_container)
        assertTrue(container.getChildAt(0) is StandaloneBackgroundPickerView)
        // observeEvents is read with blockingFirst, so its first emission must already carry the
        // background picker view.
        assertTrue(pickerBar.observeEvents().blockingFirst().valueOrNull is StandaloneBackgroundPickerView)

        // A photo's border picker, as its scrap menu opens it.
        backgroundPicker.stop()
        // The empty photo scrap is added to the collage before its scrap editor is created and
        // started.
        val photo = ImageScrapModel.createEmpty().also { editor.collage.addScrap(it) }
        editor.manipulatorProvider.createScrapEditor(photo).start()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(container.getChildAt(0) is BorderPickerView)
        pickerBar.stop()
        scope.close()
    }
}
