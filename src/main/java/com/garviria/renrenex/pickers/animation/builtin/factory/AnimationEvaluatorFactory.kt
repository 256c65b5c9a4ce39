/*
 * Turns a scrap's layer animation into up to three evaluators, one each for entry, during and
 * exit. createEvaluators looks up the scrap's layer animation in the Context's pageAnimation by
 * scrap id and scrap type, then passes each of the three phase specs through createEvaluator.
 * createEvaluator accepts only valid preset specs and maps the preset key to a builtin definition
 * or preset builder. Builders that depend on geometry also receive the scrap and the Context, and
 * many take the spec's params. Context carries the collage size and the page animation to those
 * builders.
 */
package com.garviria.renrenex.pickers.animation.builtin.factory

import app.animation.AnimationSpec
import app.animation.PageAnimationModel
import animation.preset.AnimationKind
import animation.preset.AnimationKind.*
import com.garviria.renrenex.animation.evaluator.Evaluator
import com.garviria.renrenex.animation.evaluator.ValueEvaluator
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.renrenex.pickers.animation.builtin.definition.BuiltinAnimationDefinitions
import com.garviria.renrenex.pickers.animation.builtin.definition.BuiltinAnimationPresets
import com.garviria.renrenex.pickers.animation.builtin.definition.BuiltinAnimations
import kotlin.Triple

object AnimationEvaluatorFactory {
    private fun createEvaluator(
        scrap: BaseScrapModel,
        animationSpec: AnimationSpec?,
        context: Context
    ): Evaluator? {
        // A missing or invalid spec gives no evaluator for that phase, so the matching slot of the
        // returned Triple is null.
        if (animationSpec == null || !animationSpec.isValid()) return null

        if (animationSpec is AnimationSpec.PresetAnimationSpec) {
            val params = animationSpec.params

            // The STILL key is checked against the raw id before any enum lookup, so it returns
            // the shared ValueEvaluator.DEFAULT instance instead of building a new evaluator.
            if (animationSpec.id == STILL.key) {
                return ValueEvaluator.DEFAULT
            }

            // If fromKey yields null, the ?.let makes the whole result null; NONE also maps to
            // null. Otherwise each kind selects one builder from the three builtin sources.
            return AnimationKind.fromKey(animationSpec.id)?.let {
                when (it) {
                    NONE -> null
                    STILL -> ValueEvaluator()
                    APPEAR_IN -> BuiltinAnimationDefinitions.fadeInQuick()
                    FADE_IN -> BuiltinAnimationDefinitions.fadeInSlow()
                    FADE_IN_DIRECTION -> BuiltinAnimationDefinitions.slideIn(scrap, context, params)
                    MOVE_IN -> BuiltinAnimationDefinitions.slideUp(scrap, context, params)
                    SCALE_IN -> BuiltinAnimationDefinitions.wobble(params)
                    ROTATE_IN -> BuiltinAnimationDefinitions.rotateIn(params)
                    ROTATE_IN_CENTER -> BuiltinAnimationDefinitions.swingIn(scrap, context, params)
                    FLASH_IN -> BuiltinAnimationDefinitions.blink()
                    POP_IN -> BuiltinAnimationDefinitions.scaleBounce()
                    FLY_IN -> BuiltinAnimationDefinitions.swirlIn(scrap, context)
                    DROP_IN -> BuiltinAnimationDefinitions.popInRotate()
                    SPREAD_IN -> BuiltinAnimationDefinitions.unfoldIn(scrap, context)
                    WIGGLE -> BuiltinAnimationPresets.createJiggle(context)
                    PULSE -> BuiltinAnimationPresets.createPulse()
                    ROTATE_SMOOTH -> BuiltinAnimationPresets.createSpin()
                    ROTATE_HOLD -> BuiltinAnimationPresets.createWobble()
                    FLOAT -> BuiltinAnimationPresets.createBounce(context)
                    DISAPPEAR -> BuiltinAnimations.fadeOut()
                    FADE_OUT -> BuiltinAnimations.fade()
                    FADE_OUT_DIRECTION -> BuiltinAnimations.slideIn(scrap, context, params)
                    MOVE_OUT -> BuiltinAnimations.flyIn(scrap, context, params)
                    SCALE_OUT -> BuiltinAnimations.zoom(params)
                    ROTATE_OUT -> BuiltinAnimations.rotate(params)
                    ROTATE_OUT_CENTER -> BuiltinAnimations.tilt(scrap, context, params)
                    POP_OUT -> BuiltinAnimations.shrink()
                }
            }
        } else {
            // Specs that are not preset specs produce no evaluator here.
            return null
        }
    }

    /**
     * Returns null rather than a Triple of nulls when the page animation has no entry for this
     * scrap. Callers can therefore tell "no layer animation" apart from "layer animation whose
     * phases are all absent or invalid".
     */
    fun createEvaluators(scrap: BaseScrapModel, context: Context): Triple<Evaluator?, Evaluator?, Evaluator?>? {
        val layerAnimation =
            context.pageAnimation.findLayerAnimation(
                id = scrap.id,
                scrapType = ScrapType.fromScrap(scrap),
            ) ?: return null

        // Slot order is fixed: first is entry, second is during, third is exit.
        return Triple(
            createEvaluator(scrap, layerAnimation.entry, context),
            createEvaluator(scrap, layerAnimation.during, context),
            createEvaluator(scrap, layerAnimation.exit, context)
        )
    }

    /**
     * Collage and page animation data passed to the builtin animation definitions
     * when creating evaluators.
     */
    class Context(
        private val collage: Collage,
        val pageAnimation: PageAnimationModel
    ) {
        /**
         * Width and height are read from the collage once, when the Context is constructed.
         */
        val width = collage.width
        val height = collage.height

        /**
         * The halves use a Float divisor, so an odd width such as 1081 gives 540.5 rather than a
         * truncated 540.
         */
        val halfWidth = collage.width / 2F
        val halfHeight = collage.height/ 2F

        /**
         * Equality looks only at collage and pageAnimation. The size fields are all derived from
         * collage, so they need no separate comparison.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Context) return false

            if (collage != other.collage) return false
            if (pageAnimation != other.pageAnimation) return false

            return true
        }

        /**
         * Combines the same two fields that equals compares, using the usual multiply-by-31
         * scheme, so equal Contexts hash alike.
         */
        override fun hashCode(): Int {
            var result = collage.hashCode()
            result = 31 * result + pageAnimation.hashCode()
            return result
        }

        override fun toString(): String {
            return "Context(collage=$collage, pageAnimation=$pageAnimation)"
        }
    }
}
