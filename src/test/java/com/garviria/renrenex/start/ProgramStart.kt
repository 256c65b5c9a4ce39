package com.garviria.renrenex.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin
import java.io.File

/**
 * The program's start under Robolectric, as Android would: the real Application (PCApplication, as StartApplication,
 * which points the prefs at the stand-in first), then the launcher activity, or the screen that -Dscreen names, opened by the Intent that
 * the app itself builds for it; the back end's stand-in (stubs/server) is up and the prefs point at it. Writes
 * the screen's visible texts under target/start/ (no picture: Robolectric's native graphics runtime, pinned to
 * nativeruntime-dist-compat 1.0.19, fails to build SDK 35's system font map before the app starts).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class ProgramStart {

    @After
    fun tearDown() = AppKoin.stopAppStart()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as StartApplication
        val screen = System.getProperty("screen").orEmpty()
        val intent = if (screen.isEmpty()) {
            app.packageManager.getLaunchIntentForPackage(app.packageName)
        } else {
            StartScreens.intentFor(app, screen)
        }
        assertNotNull("no intent for '$screen'", intent)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent!!.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        write(activity, screen.ifEmpty { "launcher" }.replace(Regex("[^A-Za-z0-9_.-]"), "_"))
        app.server.stop()
    }

    private fun write(activity: Activity, name: String) {
        val out = File("target/start").apply { mkdirs() }
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        File(out, "$name.txt").writeText(
            "${activity.javaClass.name}\n" + texts.joinToString("\n") + "\n"
        )
        println("start: ${activity.javaClass.name}, ${texts.size} texts -> ${out.absolutePath}/$name.txt")
    }

    private fun collectTexts(view: View, into: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) into += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), into)
    }
}
