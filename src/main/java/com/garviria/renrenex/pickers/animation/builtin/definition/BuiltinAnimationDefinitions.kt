/*
 * Builds the entrance animations for collage scraps, each as an AnimationEvaluator made by
 * configuring an AnimationBuilder. Each public function sets a starting state with
 * setInitialState, then adds samples or keyframes that bring the scrap to its resting values,
 * choosing an interpolator and smoothing per property. Several functions read the scrap's centre
 * point and the Context's width and height to pick a start offset or rotation. Others read options
 * from the params map through the parse helpers, falling back to a default when a key is missing.
 * The private fadeIn helper is shared for the opacity ramp.
 */
package com.garviria.renrenex.pickers.animation.builtin.definition

import android.view.animation.Interpolator
import app.animation3.AnimationBuilder
import app.animation3.AnimationBuilder.AnimatedProperty
import app.animation3.setInitialState
import com.garviria.common.CBPointF
import com.garviria.common.MediaTime
import com.garviria.common.toDegree
import com.garviria.renrenex.animation.evaluator.AnimationEvaluator
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.pickers.animation.builtin.factory.AnimationEvaluatorFactory
import com.garviria.renrenex.pickers.animation.util.parseDirection
import com.garviria.renrenex.pickers.animation.util.parseDirectionKind
import com.garviria.renrenex.pickers.animation.util.parseDirectionStyle
import com.garviria.renrenex.pickers.animation.util.parseSize
import com.google.gson.JsonElement
import app.animation.Direction
import app.animation.InOutDirection
import app.animation.RotationDirection
import app.animation.VerticalDirection
import app.interpolator.InterpolatorFactory
import kotlin.random.Random

/**
 * Built-in animation definitions.
 */
object BuiltinAnimationDefinitions {

    /**
     * Ramps alpha from 0 at the start to 1 at millis. Callers set the starting alpha separately,
     * so the sample at MediaTime.BEGINNING is what makes the scrap begin hidden.
     */
    private fun AnimationBuilder.fadeIn(millis: Int, interpolator: Interpolator) {
        // 設定 Alpha 從 0f -> 1f
        configure(AnimatedProperty.Alpha) {
            putSample(MediaTime.BEGINNING, 0f, true)
            putSample(millisToMediaTime(millis), 1f, true)
            setInterpolator(interpolator)
        }
    }


    /* Fade Series */
    fun fadeInQuick(): AnimationEvaluator {
        // A 100 ms fade with an ease-in curve; every other property keeps the defaults from
        // setInitialState().
        return AnimationBuilder().setupAndBuild {
            setInitialState()

            fadeIn(100, InterpolatorFactory.easeInStrong())
        }
    }

    /**
     * The same fade as fadeInQuick, stretched to 800 ms with an ease-out curve.
     */
    fun fadeInSlow(): AnimationEvaluator {
        return AnimationBuilder().setupAndBuild {
            setInitialState()

            fadeIn(800, InterpolatorFactory.easeOutQuint())
        }
    }


    /* Pop Series */
    fun popInRotate(): AnimationEvaluator {
        // 起始：透明 + 放大 + 旋轉
        val startScale = 5f
        // The scrap starts at five times its size, invisible, and turned by this angle; all three
        // settle together.
        val startRotation = (-1.0471976f).toDegree()

        // Kotlin's nextInt excludes the upper bound, so each call gets a length from 800 to 1499
        // ms, and repeated calls differ.
        val duration = Random.nextInt(800, 1500)

        return AnimationBuilder().setupAndBuild {
            setInitialState(
                alpha = 0f,
                scale = startScale,
                rotationDegree = startRotation
            )

            val animatedProperties = listOf(
                AnimatedProperty.Alpha,
                AnimatedProperty.Scale,
                AnimatedProperty.Rotation
            )

            val toBeginning = millisToMediaTime(duration)
            // One keyframe at the random duration covers alpha, scale and rotation, so all three
            // finish at the same moment.
            addKeyframe(toBeginning, *animatedProperties.toTypedArray())

            configure(animatedProperties) {
                setSmooth(true)
                setInterpolator(InterpolatorFactory.defaultSpring())
            }
        }
    }


    /* Slide Cuts */
    fun slideIn(
        scrap: BaseScrapModel,
        context: AnimationEvaluatorFactory.Context,
        params: Map<String, JsonElement>?
    ): AnimationEvaluator {
        // 從哪個方向滑入，由 params 決定（Direction.Horizontally 為預設）
        val direction = params.parseDirection(Direction.Horizontally)

        // The start offset is a fifth of the screen size along the chosen axis, not the scrap's
        // own size. Compare slideUp, which moves the scrap fully off screen.
        val distanceRatio = 0.2f
        // Despite its name, this point holds both axes. For example, width 1000 and a scrap at x
        // 300 (not past halfWidth 500) with Horizontally gives (-200, 0), so the scrap enters from
        // the left. The vertical cases use the height in the same way.
        val xOffset = when (direction) {
            Direction.Vertically ->
                // 根據 photo 所在位置，決定要從上方還是下方滑入
                if (scrap.positioning.point.y <= context.halfHeight) {
                    CBPointF(0f, -distanceRatio * context.height)
                } else {
                    CBPointF(0f, distanceRatio * context.height)
                }
            Direction.Horizontally ->
                // 根據 photo 所在位置，決定要從左方還是右方滑入
                if (scrap.positioning.point.x <= context.halfWidth) {
                    CBPointF(-distanceRatio * context.width, 0f)
                } else {
                    CBPointF(distanceRatio * context.width, 0f)
                }
            // 從上方滑入
            Direction.TopDown -> CBPointF(0f, -distanceRatio * context.height)
            // 從下方滑入
            Direction.BottomUp -> CBPointF(0f, distanceRatio * context.height)
            // 從右方滑入
            Direction.RightLeft -> CBPointF(distanceRatio * context.width, 0f)
            // 從左方滑入
            Direction.LeftRight -> CBPointF(-distanceRatio * context.width, 0f)
        }

        return AnimationBuilder().setupAndBuild {
            // Only the translations are offset. Alpha starts hidden because fadeIn samples 0 at
            // the beginning.
            setInitialState(
                xOffset = xOffset.x,
                yOffset = xOffset.y
            )

            // 淡入
            fadeIn(300, InterpolatorFactory.easeOutCubic())

            // Translation settles in 500 ms, longer than the 300 ms fade, so the scrap is fully
            // opaque for its last 200 ms of travel.
            val sideMillis = 500
            val toBegin = millisToMediaTime(sideMillis)
            configure(AnimatedProperty.translationProperties()) {
                // 位移回到 0
                putSample(toBegin, 0f)
                setInterpolator(InterpolatorFactory.easeOutQuint())
            }
        }
    }


    /* Unfold In/Out */

    fun unfoldIn(
        scrapModel: BaseScrapModel,
        context: AnimationEvaluatorFactory.Context
    ): AnimationEvaluator {
        val cbPointF = scrapModel.positioning.point
        // px and py are the scrap's centre point, destructured from the CBPointF.
        val (px, py) = cbPointF


        return AnimationBuilder().setupAndBuild {
            // Starting with an offset of half the screen minus the centre puts the scrap in the
            // middle of the screen. For example, halfWidth 540 and px 100 give xOffset 440. It
            // also starts at zero scale, a quarter turn back, and transparent.
            setInitialState(
                alpha = 0f,
                rotationDegree = -90f,
                scale = 0f,
                xOffset = context.halfWidth - px,
                yOffset = context.halfHeight - py
            )

            // 時間到達 1s
            val toBegin = millisToMediaTime(1000)
            // No properties are named here, unlike popInRotate and swirlIn. The keyframe sits at 1
            // s.
            addKeyframe(toBegin)

            // Spring smoothing is applied to the transform group.
            configure(AnimatedProperty.transformProperties()) {
                setSmooth(true)
                setInterpolator(InterpolatorFactory.defaultSpring())
            }

            // This call runs after the group call, so alpha's smoothing is set last and turned
            // off.
            configure(AnimatedProperty.Alpha) {
                setSmooth(false)
            }
        }
    }


    /* Swing Series */
    fun swingIn(
        scrapModel: BaseScrapModel,
        context: AnimationEvaluatorFactory.Context,
        params: Map<String, JsonElement>?
    ): AnimationEvaluator {
        val baseAmount = 20f
        // amount is true for Outward, which is also the default when the key is absent.
        val amount = params.parseDirectionKind(InOutDirection.Outward) == InOutDirection.Outward
        val toLeft = scrapModel.positioning.point.x <= context.halfWidth
        // The sign follows whether the direction choice and the side agree. Outward on the left
        // half gives +20 and Inward on the left gives -20, while the right half gives the
        // opposite.
        val rotationDegree = if (amount == toLeft) baseAmount else -baseAmount
        return AnimationBuilder().setupAndBuild {
            setInitialState(
                rotationDegree = rotationDegree
            )

            // 先透明到不透明
            val panelInterpolator = InterpolatorFactory.easeOutQuint()
            // The fade reuses the same curve as the rotation. It ends at 300 ms, while the
            // rotation reaches 0 at 500 ms.
            fadeIn(300, panelInterpolator)

            // 一邊旋轉，一邊進入
            configure(AnimatedProperty.Rotation) {
                putSample(millisToMediaTime(500), 0f)
                setInterpolator(panelInterpolator)
            }
        }
    }

    /* Nice Fold */
    fun rotateIn(
        params: Map<String, JsonElement>?
    ): AnimationEvaluator {
        val baseAmount = 20f
        // Clockwise is the default. It maps to a start of -20 degrees, and any other style maps to
        // +20.
        val amount = params.parseDirectionStyle(RotationDirection.Clockwise) == RotationDirection.Clockwise
        val rotationDegree = if (amount) -baseAmount else baseAmount
        return AnimationBuilder().setupAndBuild {
            setInitialState(
                rotationDegree = rotationDegree
            )

            // 先透明到不透明
            val panelInterpolator = InterpolatorFactory.easeOutQuint()
            fadeIn(300, panelInterpolator)

            // 一邊旋轉，一邊進入
            configure(AnimatedProperty.Rotation) {
                putSample(millisToMediaTime(500), 0f)
                setInterpolator(panelInterpolator)
            }
        }
    }


    /* Wobble In */
    fun wobble(
        params: Map<String, JsonElement>?
    ): AnimationEvaluator {
        // Down starts the scrap enlarged at 1.3 and shrinks it to 1. Up, the default, or any other
        // value starts it at 0.7 and grows it.
        val scale = if (params.parseSize(VerticalDirection.Up) == VerticalDirection.Down) {
            1.3f
        } else {
            0.7f
        }
        return AnimationBuilder().setupAndBuild {
            setInitialState(alpha = 0f, scale = scale)

            // 先透明到不透明
            fadeIn(300, InterpolatorFactory.easeOutQuint())

            // 一邊縮放，一邊進入
            configure(AnimatedProperty.Scale) {
                putSample(millisToMediaTime(500), 1f)
                setInterpolator(InterpolatorFactory.easeOutQuint())
            }
        }
    }


    /* Blink Series */
    fun blink(): AnimationEvaluator {
        val interpolator = InterpolatorFactory.easeInOutCubic()
        // apply keeps this as an unbuilt builder, so the alpha segments below can be chained onto
        // it before build().
        val fadeOut = AnimationBuilder().apply {
            // The first segment lifts alpha from 0 to 0.7 over 150 ms.
            setInitialState(alpha = 0f)
            configure(AnimatedProperty.Alpha) {
                val halfAlpha = 0.7f
                putSample(millisToMediaTime(150), halfAlpha)
                setInterpolator(interpolator)
            }
        }

        val full = 1f
        val round = 100
        val half = 50
        // Alpha then flickers 0.1, 0.8, 0.3, 0.9, 0.6 and ends at 1. The segment times add up to
        // 400 ms after the first 150 ms.
        val parts = listOf(
            MediaTime.MilliSecond(round) to 0.1f,
            MediaTime.MilliSecond(round) to 0.8f,
            MediaTime.MilliSecond(half) to 0.3f,
            MediaTime.MilliSecond(half) to 0.9f,
            MediaTime.MilliSecond(half) to 0.6f,
            MediaTime.MilliSecond(half) to full
        )

        // 每一段 alpha 變化依序接在後面
        var builder = fadeOut
        // Each andConcat result replaces builder, so the next segment chains onto the one before
        // it. Reordering parts changes the flicker order.
        for ((time, alpha) in parts) {
            builder = builder.andConcat {
                configure(AnimatedProperty.Alpha) {
                    putSample(time, alpha)
                    setInterpolator(interpolator)
                }
            }
        }

        // build() is called once, on the last builder in the chain.
        return builder.build()
    }


    /* Emphasize */
    fun scaleBounce(): AnimationEvaluator {
        // Scale grows from 0 to 1 in 500 ms. The last cubicBezier argument is above 1, and
        // setSmooth(true) is set on scale alone.
        return AnimationBuilder().setupAndBuild {
            setInitialState(scale = 0f)

            // 縮放到原本大小
            configure(AnimatedProperty.Scale) {
                val finalScale = 1.0f
                putSample(millisToMediaTime(500), finalScale)
                setInterpolator(InterpolatorFactory.cubicBezier(0.63f, 0f, 0.37f, 1.8f))
                setSmooth(true)
            }
        }
    }


    /* Window Things */
    fun slideUp(
        scrapModel: BaseScrapModel,
        context: AnimationEvaluatorFactory.Context,
        params: Map<String, JsonElement>?
    ): AnimationEvaluator {
        // 從哪個方向滑入，由 params 決定（Direction.BottomUp 為預設）
        val direction = params.parseDirection(Direction.BottomUp)

        // photo 的 width / height
        val photoRatio = scrapModel.scaledSize
        // The half-size of the scrap is added so that its far edge, not its centre, clears the
        // screen edge.
        val halfPhotoHeight = photoRatio.height / 2f
        val halfPhotoWidth = photoRatio.width / 2f

        // photo 中心點座標
        val photoCenterPoint = scrapModel.positioning.point

        // For example, height 2000, centre y 1500 and scaled height 400 with BottomUp give an
        // offset of 2000 - 1500 + 200 = 700. The scrap's top edge then starts at 1500 + 700 - 200
        // = 2000, the bottom of the screen.
        val xOffset = when (direction) {
            Direction.Vertically ->
                // 根據 photo 所在位置，決定要從上方還是下方滑入
                if (photoCenterPoint.y <= context.halfHeight) {
                    // photo 在上方，要整個滑出螢幕上面，所以是 -photoCenterPoint.y - halfPhotoHeight
                    CBPointF(0f, -photoCenterPoint.y - halfPhotoHeight)
                } else {
                    // photo 在下方，要整個滑出螢幕下面
                    // screen height - photoCenterPoint.y 到達 screen 底部，+ halfValue 讓 photo 整個滑出螢幕
                    CBPointF(0f, context.height - photoCenterPoint.y + halfPhotoHeight)
                }

            Direction.Horizontally ->
                // 根據 photo 所在位置，決定要從左方還是右方滑入
                if (photoCenterPoint.x <= context.halfWidth) {
                    // photo 在左方，要整個滑出螢幕左邊
                    CBPointF(-photoCenterPoint.x - halfPhotoWidth, 0f)
                } else {
                    // photo 在右方，要整個滑出螢幕右邊
                    // screen width - photoCenterPoint.x 到達 screen 右邊，+ halfValue 讓 photo 整個滑出螢幕
                    CBPointF(context.width - photoCenterPoint.x + halfPhotoWidth, 0f)
                }
            // 從上方滑入
            Direction.TopDown -> CBPointF(0f, -photoCenterPoint.y - halfPhotoHeight)
            // 從下方滑入
            Direction.BottomUp -> CBPointF(0f, context.height - photoCenterPoint.y + halfPhotoHeight)
            // 從右方滑入
            Direction.RightLeft -> CBPointF(context.width - photoCenterPoint.x + halfPhotoWidth, 0f)
            // 從左方滑入
            Direction.LeftRight -> CBPointF(-photoCenterPoint.x - halfPhotoWidth, 0f)
        }

        return AnimationBuilder().setupAndBuild {
            setInitialState(
                xOffset = xOffset.x,
                yOffset = xOffset.y
            )

            // Translation returns to 0 over 700 ms with no fade, so the scrap is visible for its
            // whole travel.
            val goNextMillis = 700
            val toBegin = millisToMediaTime(goNextMillis)
            val interpolator = InterpolatorFactory.cubicBezier(0.03f, 1f, 0.38f, 1f)
            configure(AnimatedProperty.translationProperties()) {
                // 位移回到 0
                putSample(toBegin, 0f)
                setInterpolator(interpolator)
            }
        }
    }

    /* Swirl */
    fun swirlIn(
        scrapModel: BaseScrapModel,
        context: AnimationEvaluatorFactory.Context
    ): AnimationEvaluator {
        // The duration is random, from 800 to 1499 ms, as in popInRotate.
        val duration = Random.nextInt(800, 1500)
        val startingRotation = (-3.1415927f).toDegree()

        // photo 中心點座標
        val photoCenterPoint = scrapModel.positioning.point

        // These values are the offsets that would move the scrap's centre to the screen centre.
        val originalTranslationX = -photoCenterPoint.x + context.halfWidth
        val originalTranslationY = -photoCenterPoint.y + context.halfHeight
        // 起始的位置
        val startingTranslationX = originalTranslationX + (context.halfWidth - photoCenterPoint.x) * -4f
        val startingTranslationY = originalTranslationY + (context.halfHeight - photoCenterPoint.y) * -4f


        return AnimationBuilder().setupAndBuild {
            setInitialState(
                alpha = 0f,
                rotationDegree = startingRotation,
                xOffset = startingTranslationX,
                yOffset = startingTranslationY
            )

            val toBegin = millisToMediaTime(duration)
            // Scale is not in this list, unlike popInRotate, so only opacity, rotation and
            // position get the keyframe.
            addKeyframe(
                toBegin,
                AnimatedProperty.Alpha,
                AnimatedProperty.Rotation,
                AnimatedProperty.TranslationX,
                AnimatedProperty.TranslationY
            )

            // Spring smoothing for the transform group is set before the alpha override below,
            // which must come after it to take effect last.
            configure(AnimatedProperty.transformProperties()) {
                setSmooth(true)
                setInterpolator(InterpolatorFactory.defaultSpring())
            }

            // 不希望 opacity 被用 spring 去做變化
            configure(AnimatedProperty.Alpha) {
                setSmooth(false)
            }
        }
    }
}
