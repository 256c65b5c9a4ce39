/*
 * Runs RecipeProcessor.process on an empty 400x300 collage with a one-photo recipe. The recipe is
 * disabled for OutSideOfEditor, which is the same entry point the processor's config names.
 * pickPhotos is a lambda that only records that it was called and returns no photos. The
 * assertions therefore check three things: no instruction asked for photos, no scrap was added,
 * and no situation was reported.
 */
package com.garviria.renrenex.recipe.processor

import android.app.Application
import collage.cutout.CutoutProcessor
import com.garviria.renrenex.editor.util.createCollage
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.util.AndroidImageFileHelper
import com.garviria.renrenex.model.recipe.DisableEntryPoint
import com.garviria.renrenex.model.recipe.Recipe
import com.garviria.renrenex.model.recipe.SelectPhotosInstruction
import com.garviria.util.android.AppHolder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin
import kotlin.time.Duration.Companion.seconds

/**
 * A recipe that is disabled for the entry point it runs from runs none of its instructions: the
 * picker is never opened, and the collage comes back as it was, with no situation to report.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecipeProcessorTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        AppHolder.init(context)
        AppKoin.start(context)
        ElroDor.init(context)
    }

    @After
    fun stop() = AppKoin.stop()

    @Test
    fun aRecipeDisabledForItsEntryPointRunsNoInstruction() = runBlocking {
        var pickerOpened = false
        // Passing runBlocking's own scope as coroutineScope means that runBlocking waits for any
        // child coroutine the processor launches there before the test ends.
        val processor = RecipeProcessor(
            config = CutoutProcessor.Config(DisableEntryPoint.OutSideOfEditor, context.cacheDir.absolutePath, null, 1.seconds, 2.seconds),
            coroutineScope = this,
            pickPhotos = { pickerOpened = true; emptyList() },
            imageFileHelper = AndroidImageFileHelper(context),
        )
        // The third argument lists the entry points for which the recipe is disabled; it matches
        // the config's entry point, and that match is the case under test.
        val recipe = Recipe(
            "one photo",
            listOf(SelectPhotosInstruction(SelectPhotosInstruction.SelectionLimit(1, 1), null, null)),
            listOf(DisableEntryPoint.OutSideOfEditor),
        )

        val result = processor.process(createCollage(400, 300), recipe, 30.seconds)

        assertEquals(false, pickerOpened)
        // createCollage starts with no scraps, so an empty list here means the select-photos step
        // added nothing.
        assertTrue(result.appliedCollage!!.scraps.isEmpty())
        assertNull(result.situation)
    }
}
