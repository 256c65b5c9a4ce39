/*
 * Checks the evaluators built for page animations. Each test builds a 600x600 collage with
 * TestScrap layers and a PageAnimationModel whose one entry is keyed "layer_type:default", then
 * asks LayerAnimationFactory or AnimationEvaluatorFactory for evaluators. setUp installs the spec
 * validator before every test.
 */
package com.garviria.renrenex.pickers.animation.builtin.factory

import android.app.Application
import app.anchor.AnimationSpecValidatorHolder
import app.animation.AnimationSpec
import app.animation.LayerAnimationModel
import app.animation.PageAnimationModel
import app.animation.PageAnimationSequenceModel
import app.animation.SequenceType
import com.garviria.common.CBPositioning
import com.garviria.common.MediaTime
import com.garviria.renrenex.animation.evaluator.ValueEvaluator
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.pickers.animation.util.hasAnimationPredicate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The page animation as the video export builds it: with a one-by-one sequence each layer's
 * entry (a slow fade in, 800 ms) starts one interval after the previous layer's, and the "still"
 * and "none" presets give the shared still evaluator and no evaluator.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayerAnimationFactoryTest {
    /**
     * Only x varies between scraps; y is fixed at 300.
     */
    private class TestScrap(x: Float) : BaseScrapModel("test") {
        init {
            positioning = CBPositioning(x, 300f)
        }
    }

    /**
     * A preset given by id alone, with no options.
     */
    private fun preset(id: String) = AnimationSpec.PresetAnimationSpec(id, null)

    @Before
    fun validator() {
        // The app installs the spec validator at start-up (AppInitializeHelper).
        AnimationSpecValidatorHolder.initialize(hasAnimationPredicate)
    }

    @Test
    fun oneByOneEntriesStartAnIntervalApart() {
        val collage = Collage.create(600, 600, Background.transparent)
        val first = TestScrap(100f).also { collage.addScrap(it) }
        val second = TestScrap(500f).also { collage.addScrap(it) }
        // The 0.5 interval is the half second between entries that the test checks.
        val page = PageAnimationModel(
            "test",
            PageAnimationSequenceModel(SequenceType.ONE_BY_ONE, null, 0.5f),
            null,
            mapOf("layer_type:default" to LayerAnimationModel(preset("fade_in"), null, null))
        )

        val evaluators = LayerAnimationFactory.createLayerEvaluators(false, false, collage, page)

        // getValue throws if the id has no entry, and `!!` fails if the entry is null.
        val a = evaluators.getValue(first.id)!!
        val b = evaluators.getValue(second.id)!!
        // Ordered by z: the first scrap enters at 0, the second half a second later.
        val (early, late) = if (a.alphaAt(MediaTime.MilliSecond(800)) == 1f) a to b else b to a
        assertEquals(0f, early.alphaAt(MediaTime.ZERO), 0.001f)
        assertEquals(1f, early.alphaAt(MediaTime.MilliSecond(800)), 0.001f)
        assertEquals(0f, late.alphaAt(MediaTime.MilliSecond(400)), 0.001f)
        assertEquals(1f, late.alphaAt(MediaTime.MilliSecond(1300)), 0.001f)
    }

    @Test
    fun stillAndNonePresets() {
        val collage = Collage.create(600, 600, Background.transparent)
        val scrap = TestScrap(100f).also { collage.addScrap(it) }
        val page = PageAnimationModel(
            "test", null, null,
            mapOf("layer_type:default" to LayerAnimationModel(preset("none"), preset("still"), null))
        )
        // Destructured as entry, during and exit; `!!` requires the factory to return a result for
        // this scrap.
        val (entry, during, exit) =
            AnimationEvaluatorFactory.createEvaluators(scrap, AnimationEvaluatorFactory.Context(collage, page))!!
        // The "none" entry preset gives no evaluator at all.
        assertNull(entry)
        // "still" gives the shared DEFAULT instance itself, not a copy.
        assertSame(ValueEvaluator.DEFAULT, during)
        // No exit spec was given, so there is no exit evaluator.
        assertNull(exit)
    }
}
