package app.animation3

import app.interpolator.Track
import com.garviria.common.MediaTime
import com.garviria.renrenex.animation.evaluator.LoopingEvaluator
import com.garviria.renrenex.animation.evaluator.Evaluator
import com.garviria.renrenex.animation.evaluator.SequenceEvaluator
import com.garviria.renrenex.animation.evaluator.TransformEvaluator

/**
 * DSL builder for constructing complex animation sequences with keyframes and transformations.
 *
 * This class provides a fluent API for creating animations, optionally with multiple evaluator
 * instances chained one after another, by nesting AnimationBuilder instances.
 *
 * Example usage:
 * ```
 * AnimationBuilder().buildWith {
 *      setInitialState()
 *      configureProperties(listOf(Scale, Rotation)) {
 *           addSample(milliseconds(1000), 10f)
 *      }
 *      setRepeat(true)
 *      branch {
 *           // Nested animation configuration
 *      }
 * }
 * ```
 *
 * @param previousEvaluator Optional previous evaluator to chain from
 */
class AnimationBuilder constructor(
    previousEvaluator: Evaluator? = null
) {

    /** Current evaluator being configured */
    private var evaluator: TransformEvaluator? = null

    /** Chained evaluator wrapping previous evaluators */
    private var chainedEvaluator: SequenceEvaluator? =
        previousEvaluator?.let { e ->
            e as? SequenceEvaluator ?: SequenceEvaluator(e)
        }

    /** Whether the final animation should repeat infinitely */
    private var repeat: Boolean = false

    /**
     * Starts a new animation branch chained after the current one.
     *
     * The initial state of each track in the new branch is set to the value of the current evaluator
     * at its duration, ensuring a smooth transition.
     *
     * @param setupFunc Lambda to configure the new branch
     * @return The AnimationBuilder for the new branch
     */
    fun branch (setupFunc: AnimationBuilder.() -> Unit): AnimationBuilder {
        // A branch needs setInitialState on this builder first; otherwise this throws
        // IllegalArgumentException.
        val t = requireNotNull(this.evaluator)
        // The existing sequence is changed in place and shared with the new builder. That
        // builder's build() then appends its own evaluator after this one.
        val chainedE =
            this.chainedEvaluator?.apply { addEvaluators(t) }
                ?: SequenceEvaluator(t)
        // End values are read at this evaluator's duration, so the next branch starts exactly
        // where this one stops.
        val d = t.duration
        return AnimationBuilder(chainedE)
            .apply {
                // Repeat carries into the branch. setupFunc runs afterwards, so it can still
                // override it.
                if (this@AnimationBuilder.repeat)
                    setRepeat(true)

                // Initial state is already set here, so calling setInitialState inside setupFunc
                // throws.
                setInitialState(
                    initialAlpha = t.alphaAt(d),
                    initialRotation = t.rotationAt(d),
                    initialScale = t.scaleAt(d),
                    initialTranslationX = t.translationXAt(d),
                    initialTranslationY = t.translationYAt(d)
                )
            }
            .apply(setupFunc)
    }

    /**
     * Runs the given configuration on this builder and returns this builder
     */
    fun setup (setupFunc: AnimationBuilder.() -> Unit): AnimationBuilder =
        this.apply(setupFunc)

    /**
     * A convenience function to help user construct AnimationBuilder inline
     */
    fun buildWith (fn: AnimationBuilder.() -> Unit): Evaluator =
        this.apply(fn).build()

    /**
     * Builds the final evaluator pipeline.
     *
     * If multiple animation branches exist (chained), they are wrapped in a SequenceEvaluator.
     * If repeat is enabled, the result is wrapped in a LoopingEvaluator.
     *
     * @return The final Evaluator ready for use
     */
    fun build (): Evaluator {
        // Throws IllegalArgumentException unless setInitialState was called.
        val e = requireNotNull(evaluator)
        val c = chainedEvaluator?.apply { addEvaluators(e) }
        // The result is the sequence when this builder was chained, otherwise the single
        // evaluator.
        val o: Evaluator = c ?: e

        // Looping wraps the whole sequence, not only the last branch.
        return if (repeat)
            LoopingEvaluator(o)
        else
            o
    }

    /**
     * Sets the initial state for all animation properties.
     * May only be called once per builder.
     *
     * @param initialAlpha Initial alpha/opacity
     * @param initialRotation Initial rotation
     * @param initialScale Initial scale factor
     * @param initialTranslationX Initial X translation
     * @param initialTranslationY Initial Y translation
     */
    fun setInitialState (
        initialAlpha: Float = 1.0f,
        initialRotation: Float = 0.0f,
        initialScale: Float = 1.0f,
        initialTranslationX: Float = 0.0f,
        initialTranslationY: Float = 0.0f
    ) {
        // A second call would discard tracks that may already hold samples, so it is rejected.
        if (evaluator != null)
            throw IllegalArgumentException("initial state already set")

        evaluator = TransformEvaluator(
            initialAlpha, initialRotation, initialScale,
            initialTranslationX, initialTranslationY
        )
    }

    /**
     * Enables or disables infinite repetition of the entire animation. (default to false)
     *
     * @param repeat true to loop forever, false to play once
     * @return This builder for chaining
     */
    fun setRepeat(repeat: Boolean): AnimationBuilder {
        this.repeat = repeat
        return this
    }

    /**
     * Requires setInitialState first. The lambda receives the track of this builder's current
     * evaluator.
     */
    fun configureProperty(property: AnimatedProperty, configuration: Track.() -> Unit) {
        requireNotNull(evaluator).let {
            configuration(property.trackOf(it))
        }
    }

    /**
     * Batch configuration for multiple properties simultaneously.
     *
     * @param properties List of properties to animate together
     * @param configuration Lambda to configure the tracks
     */
    fun configureProperties(
        properties: List<AnimatedProperty>,
        configuration: Track.() -> Unit
    ) {
        val e = requireNotNull(evaluator)
        // The same configuration runs once per listed property, each time on that property's own
        // track. An empty list does nothing.
        properties.forEach { configuration(it.trackOf(e)) }
    }

    /** Converts a duration in milliseconds to a [MediaTime] */
    fun milliseconds(millis: Int): MediaTime = MediaTime.MilliSecond(millis)

    /** Adds an alpha keyframe */
    fun addAlphaSample(time: MediaTime, value: Float) {
        // All add*Sample methods require setInitialState first.
        requireNotNull(evaluator).alpha.putSample(time, value)
    }

    /**
     * Adds a keyframe with each property's default value at [endTime].
     * All properties are used when none are given.
     */
    fun addDefaultSamples(endTime: MediaTime, vararg properties: AnimatedProperty) {
        // addDefaultSamples(t) with no properties adds Alpha 1, Scale 1, Rotation 0, TranslationX
        // 0 and TranslationY 0, all at t.
        val targets = if (properties.isEmpty()) AnimatedProperty.all else properties.toList()
        val e = requireNotNull(evaluator)
        targets.forEach { it.trackOf(e).putSample(endTime, it.defaultValue) }
    }

    /** Adds a rotation keyframe */
    fun addRotationSample(time: MediaTime, value: Float) {
        requireNotNull(evaluator).rotation.putSample(time, value)
    }

    /** Adds a scale keyframe */
    fun addScaleSample(time: MediaTime, value: Float) {
        requireNotNull(evaluator).scale.putSample(time, value)
    }

    /** Adds an X translation keyframe */
    fun addTranslationXSample(time: MediaTime, value: Float) {
        requireNotNull(evaluator).translationX.putSample(time, value)
    }

    /** Adds a Y translation keyframe */
    fun addTranslationYSample(time: MediaTime, value: Float) {
        requireNotNull(evaluator).translationY.putSample(time, value)
    }

    // The forms the builtin animation definitions call: the same steps under their names.

    fun setupAndBuild(fn: AnimationBuilder.() -> Unit): Evaluator = buildWith(fn)

    fun andConcat(setupFunc: AnimationBuilder.() -> Unit): AnimationBuilder = branch(setupFunc)

    fun configure(property: AnimatedProperty, configuration: Track.() -> Unit) =
        configureProperty(property, configuration)

    fun configure(properties: List<AnimatedProperty>, configuration: Track.() -> Unit) =
        configureProperties(properties, configuration)

    fun millisToMediaTime(millis: Int): MediaTime = milliseconds(millis)

    fun time(millis: Int): MediaTime = milliseconds(millis)

    fun setupInitialValues() = setInitialState()

    fun addKeyframe(time: MediaTime, vararg properties: AnimatedProperty) =
        addDefaultSamples(time, *properties)

    fun addScaleKeyframe(time: MediaTime, value: Float) = addScaleSample(time, value)

    fun addTranslationXKeyframe(t: MediaTime, tx: Float) = addTranslationXSample(t, tx)

    fun addTranslationYKeyframe(t: MediaTime, ty: Float) = addTranslationYSample(t, ty)

    /**
     * defaultValue matches the defaults of setInitialState, so default samples return a property
     * to its neutral state.
     */
    enum class AnimatedProperty (val defaultValue: Float) {
        Alpha(1f),
        Scale(1f),
        Rotation(0f),
        TranslationX(0f),
        TranslationY(0f);

        companion object {
            /**
             * A list copy of the entries in declaration order.
             */
            val all: List<AnimatedProperty> = AnimatedProperty.entries.map { it }
            val translations: List<AnimatedProperty> = listOf(TranslationX, TranslationY)
            private val transformProperties: List<AnimatedProperty> =
                listOf(Rotation, Scale, TranslationX, TranslationY)

            fun translationProperties(): List<AnimatedProperty> = translations

            fun transformProperties(): List<AnimatedProperty> = transformProperties
        }

        /**
         * The when is exhaustive, so a new entry will not compile until it gets a track here.
         */
        fun trackOf (evaluator: TransformEvaluator): Track =
            when (this) {
                Alpha -> evaluator.alpha
                Rotation -> evaluator.rotation
                Scale -> evaluator.scale
                TranslationX -> evaluator.translationX
                TranslationY -> evaluator.translationY
            }
    }
}

/**
 * [AnimationBuilder.setInitialState] under the parameter names the builtin animation definitions
 * pass (alpha, scale, rotationDegree, xOffset, yOffset).
 */
fun AnimationBuilder.setInitialState(
    alpha: Float = 1.0f,
    scale: Float = 1.0f,
    rotationDegree: Float = 0.0f,
    xOffset: Float = 0.0f,
    yOffset: Float = 0.0f
) = setInitialState(
    initialAlpha = alpha,
    initialRotation = rotationDegree,
    initialScale = scale,
    initialTranslationX = xOffset,
    initialTranslationY = yOffset
)
