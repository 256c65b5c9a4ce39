package com.garviria.renrenex.editor.menu

import android.app.Application
import android.view.MotionEvent
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.widget.EmptyPresenters
import com.garviria.renrenex.touch.CBTouch
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.TestEditor

/**
 * The collage view's MotionEvents, turned into gestures by CBTouch and bound through
 * CollageMenuGestureBinder (with its GestureRouter) as the collage dispatcher binds them: a tap on
 * the bare canvas opens the adder menu at the tap, a drag opens nothing, and a tap while the menu
 * is open leaves that menu in place.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollageMenuGestureBinderTest {

    private val context = RuntimeEnvironment.getApplication()
    private val motionEvents = PublishSubject.create<MotionEvent>()
    private val lifetime = CompletableSubject.create()
    private var time = 0L

    @Before
    fun start() {
        AppKoin.start(context)
        EditorEnvironment.environment = AndroidEditorEnvironment(context)
    }

    @After
    fun stop() {
        lifetime.onComplete()
        AppKoin.stop()
    }

    private fun touch(action: Int, x: Float, y: Float) {
        time += 40
        motionEvents.onNext(MotionEvent.obtain(0L, time, action, x, y, 0))
    }

    private fun tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
        time += 1000
    }

    @Test
    fun aCanvasTapOpensTheAdderMenuAndADragDoesNot() {
        val editor = TestEditor.create(context)
        CollageMenuGestureBinder(
            editor,
            lifetime,
            CBTouch.gesturesFromMotionEvents(motionEvents),
            CollageMenuGestureBinder.MenuAction.defaultEnabledActions()
        ).bindAllGestures()

        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_MOVE, 160f, 100f)
        touch(MotionEvent.ACTION_MOVE, 220f, 140f)
        touch(MotionEvent.ACTION_UP, 220f, 140f)
        assertEquals(EmptyPresenters.emptyPresenter, editor.currentWidget.value)

        Thread.sleep(350) // past the router's 300 ms window for gesture starts
        tap(300f, 200f)
        val menu = editor.currentWidget.value
        assertTrue(menu is CollageMenuPresenter)

        Thread.sleep(350)
        tap(50f, 50f)
        assertTrue(editor.currentWidget.value === menu)
    }
}
