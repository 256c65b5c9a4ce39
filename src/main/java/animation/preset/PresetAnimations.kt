/*
 * Defines a fixed catalogue of page animation presets and maps the public PresetAnimation choices
 * onto them. Each preset is a PageAnimationModel built once as a val of the private
 * PresetAnimations object. A preset pairs a sequence setup (ONE_BY_ONE or SIMULTANEOUS, an
 * optional anchor attribute list and a float) with entry, during and exit effects, defined for the
 * "layer_type:default" key only. Effects come from presetEffect, which turns an AnimationKind into
 * its serialized name plus optional JSON params. Common effects, direction params and anchor lists
 * are single instances reused across presets, and toPageAnimation is the only public way to reach
 * any of them.
 */
package animation.preset

import app.animation.AnimationSpec
import app.animation.AttributeOrderModel
import app.animation.AttributeType
import app.animation.Direction
import app.animation.InOutDirection
import app.animation.LayerAnimationModel
import app.animation.PageAnimationModel
import app.animation.PageAnimationSequenceModel
import app.animation.RotationDirection
import app.animation.SequenceType
import app.animation.VerticalDirection
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

/**
 * Private to the file, so presets are reached only through toPageAnimation; every val is built
 * when the object is first touched and afterwards returned by reference.
 */
private object PresetAnimations {
  /**
   * Effects used by several presets, built once so that fade, rise, slide, neon, pop and others
   * hold the same spec instances rather than equal copies.
   */
  private object BasicEffects {
    val stillEffect = presetEffect(AnimationKind.STILL)

    val fadeInEffect = presetEffect(AnimationKind.FADE_IN)

    val fadeOutEffect = presetEffect(AnimationKind.FADE_OUT)

    val pulseEffect = presetEffect(AnimationKind.PULSE)
  }

  /**
   * Single-entry param maps under the "direction" key, each holding the serializedValue of a
   * direction enum as a JSON primitive; rise, float and rotate pass the same map to both entry and
   * exit.
   */
  private object DirectionParams {
    val bottomUpParams = mapOf("direction" to JsonPrimitive(Direction.BottomUp.serializedValue))

    val horizontalParams = mapOf("direction" to JsonPrimitive(Direction.Horizontally.serializedValue))

    val clockwiseParams = mapOf("direction" to JsonPrimitive(RotationDirection.Clockwise.serializedValue))
  }

  /**
   * One-element anchor lists passed as the second sequence argument: the Z list goes to fade,
   * scrapbook, pop, neon and spread, and the CENTER_Y list goes to rise, drop, slide, float and
   * rotate.
   */
  private val zAnchorList = listOf(AttributeOrderModel(AttributeType.Z, true))

  private val centerYAnchorList = listOf(AttributeOrderModel(AttributeType.CENTER_Y, true))


  /**
   * Layers fade in, hold still and fade out, started ONE_BY_ONE along the Z list with 0.2f, the
   * largest third sequence argument of any preset here.
   */
  val fadePreset = PageAnimationModel(
    identifier = "fade",
    sequence = PageAnimationSequenceModel(SequenceType.ONE_BY_ONE, zAnchorList, 0.2f),
    null,
    layerAnimations = mapOf(
      "layer_type:default" to LayerAnimationModel(
        entry = BasicEffects.fadeInEffect,
        during = BasicEffects.stillEffect,
        exit = BasicEffects.fadeOutEffect
      )
    )
  )

  val scrapbookPreset = PageAnimationModel(
    identifier = "scrapbook",
    sequence = PageAnimationSequenceModel(SequenceType.ONE_BY_ONE, zAnchorList, 0.1f),
    null,
    layerAnimations = mapOf(
      "layer_type:default" to LayerAnimationModel(
        entry = presetEffect(AnimationKind.APPEAR_IN),
        during = presetEffect(AnimationKind.ROTATE_HOLD),
        exit = presetEffect(AnimationKind.DISAPPEAR)
      )
    )
  )

  val risePreset = PageAnimationModel(
    identifier = "rise",
    sequence = PageAnimationSequenceModel(SequenceType.ONE_BY_ONE, centerYAnchorList, 0.15f),
    null,
    layerAnimations = mapOf(
      "layer_type:default" to LayerAnimationModel(
        entry = presetEffect(
          AnimationKind.FADE_IN_DIRECTION,
          DirectionParams.bottomUpParams
        ),
        during = BasicEffects.stillEffect,
        exit = presetEffect(
          AnimationKind.FADE_OUT_DIRECTION,
          DirectionParams.bottomUpParams
        )
      )
    )
  )

  val popPreset = PageAnimationModel(
    identifier = "pop",
    sequence = PageAnimationSequenceModel(SequenceType.ONE_BY_ONE, zAnchorList, 0.15f),
    null,
    layerAnimations = mapOf(
      "layer_type:default" to LayerAnimationModel(
        entry = presetEffect(AnimationKind.POP_IN),
        during = BasicEffects.pulseEffect,
        exit = presetEffect(AnimationKind.POP_OUT)
      )
    )
  )

  /**
   * Runs SIMULTANEOUS with 0.0f while still passing the CENTER_Y list; its exit params use a
   * "size" key carrying VerticalDirection.Down's serialized value instead of a "direction" entry.
   */
  val dropPreset = PageAnimationModel(
    identifier = "drop",
    sequence = PageAnimationSequenceModel(SequenceType.SIMULTANEOUS, centerYAnchorList, 0.0f),
    null,
    layerAnimations = mapOf(
      "layer_type:default" to LayerAnimationModel(
        entry = presetEffect(AnimationKind.DROP_IN),
        during = BasicEffects.pulseEffect,
        exit = presetEffect(
          AnimationKind.SCALE_OUT,
          mapOf("size" to JsonPrimitive(VerticalDirection.Down.serializedValue))
        )
      )
    )
  )

  val slidePreset = PageAnimationModel(
    identifier = "slide",
    sequence = PageAnimationSequenceModel(SequenceType.ONE_BY_ONE, centerYAnchorList, 0.05f),
    null,
    layerAnimations = mapOf(
      "layer_type:default" to LayerAnimationModel(
        entry = presetEffect(AnimationKind.MOVE_IN, DirectionParams.horizontalParams),
        during = BasicEffects.stillEffect,
        exit = presetEffect(AnimationKind.MOVE_OUT, DirectionParams.horizontalParams)
      )
    )
  )

  val floatPreset = PageAnimationModel(
    identifier = "float",
    sequence = PageAnimationSequenceModel(SequenceType.ONE_BY_ONE, centerYAnchorList, 0.1f),
    null,
    layerAnimations = mapOf(
      "layer_type:default" to LayerAnimationModel(
        entry = presetEffect(AnimationKind.MOVE_IN, DirectionParams.bottomUpParams),
        during = presetEffect(AnimationKind.FLOAT),
        exit = presetEffect(
          AnimationKind.MOVE_OUT,
          DirectionParams.bottomUpParams
        )
      )
    )
  )

  val rotatePreset = PageAnimationModel(
    identifier = "rotate",
    sequence = PageAnimationSequenceModel(SequenceType.ONE_BY_ONE, centerYAnchorList, 0.1f),
    null,
    layerAnimations = mapOf(
      "layer_type:default" to LayerAnimationModel(
        entry = presetEffect(AnimationKind.ROTATE_IN, DirectionParams.clockwiseParams),
        during = presetEffect(AnimationKind.ROTATE_SMOOTH),
        exit = presetEffect(
          AnimationKind.ROTATE_OUT,
          DirectionParams.clockwiseParams
        )
      )
    )
  )

  val neonPreset = PageAnimationModel(
    identifier = "neon",
    sequence = PageAnimationSequenceModel(SequenceType.ONE_BY_ONE, zAnchorList, 0.07f),
    null,
    layerAnimations = mapOf(
      "layer_type:default" to LayerAnimationModel(
        entry = presetEffect(AnimationKind.FLASH_IN),
        during = BasicEffects.stillEffect,
        exit = BasicEffects.fadeOutEffect
      )
    )
  )

  val spreadPreset = PageAnimationModel(
    identifier = "spread",
    sequence = PageAnimationSequenceModel(SequenceType.ONE_BY_ONE, zAnchorList, 0.05f),
    null,
    layerAnimations = mapOf(
      "layer_type:default" to LayerAnimationModel(
        entry = presetEffect(AnimationKind.SPREAD_IN),
        during = BasicEffects.pulseEffect,
        exit = presetEffect(
          AnimationKind.ROTATE_OUT,
          DirectionParams.clockwiseParams
        )
      )
    )
  )

  /**
   * Only a during effect is set: entry and exit are null and the sequence has no anchor list, so
   * this preset supplies nothing for layers appearing or leaving.
   */
  val wigglePreset = PageAnimationModel(
    identifier = "wiggle",
    sequence = PageAnimationSequenceModel(SequenceType.SIMULTANEOUS, null, 0f),
    null,
    layerAnimations = mapOf(
      "layer_type:default" to LayerAnimationModel(
        entry = null,
        during = presetEffect(AnimationKind.WIGGLE),
        exit = null
      )
    )
  )

  /**
   * Like wiggle, it is SIMULTANEOUS with no anchor list and 0f, but it has a full entry, a pulsing
   * during effect and the clockwise ROTATE_OUT exit that spread also uses.
   */
  val flyInPreset = PageAnimationModel(
    identifier = "fly_in",
    sequence = PageAnimationSequenceModel(SequenceType.SIMULTANEOUS, null, 0f),
    null,
    layerAnimations = mapOf(
      "layer_type:default" to LayerAnimationModel(
        entry = presetEffect(AnimationKind.FLY_IN),
        during = BasicEffects.pulseEffect,
        exit = presetEffect(
          AnimationKind.ROTATE_OUT,
          DirectionParams.clockwiseParams
        )
      )
    )
  )

  /**
   * Wraps the AnimationKind's serializedName() in a PresetAnimationSpec; params defaults to null,
   * so effects without direction or size settings carry no param map at all rather than an empty
   * one.
   */
  private fun presetEffect(
    effect: AnimationKind,
    params: Map<String, JsonElement>? = null
  ) = AnimationSpec.PresetAnimationSpec(effect.serializedName(), params)
}

/**
 * The page animation of this preset; None and Suggested have none of their own and give null.
 */
fun PresetAnimation.toPageAnimation(): PageAnimationModel? = when (this) {
  PresetAnimation.None, PresetAnimation.Suggested -> null
  // Every other case returns the shared val from PresetAnimations, so repeated calls give back the
  // same PageAnimationModel instance.
  PresetAnimation.Fade -> PresetAnimations.fadePreset
  PresetAnimation.Scrapbook -> PresetAnimations.scrapbookPreset
  PresetAnimation.Rise -> PresetAnimations.risePreset
  PresetAnimation.Pop -> PresetAnimations.popPreset
  PresetAnimation.Drop -> PresetAnimations.dropPreset
  PresetAnimation.Slide -> PresetAnimations.slidePreset
  PresetAnimation.Float -> PresetAnimations.floatPreset
  PresetAnimation.Rotate -> PresetAnimations.rotatePreset
  PresetAnimation.Neon -> PresetAnimations.neonPreset
  PresetAnimation.Spread -> PresetAnimations.spreadPreset
  PresetAnimation.Wiggle -> PresetAnimations.wigglePreset
  PresetAnimation.FlyIn -> PresetAnimations.flyInPreset
}
