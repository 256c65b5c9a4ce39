/*
 * Rotates and scales a scrap around its starting center as a handle is dragged. start joins the
 * host's manipulators only when absent. The first transform records the starting positioning, each
 * transform with state 1 is applied, and the last one calls stop. Applying a transform takes two
 * steps that share pendingPositioning: updateRotationTarget stores a raw rotation and scale, then
 * computeChainedPositioning rewrites the rotation for angle snapping, and the widget's positioning
 * is chained with the result. stop releases the widget, records a position command from the start
 * to the final positioning, and tracks a "magic dot" event.
 */
package com.garviria.renrenex.editor.gesture

import android.annotation.SuppressLint
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.model.TransformWithWidgets
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.touch.GestureTransform
import com.garviria.renrenex.touch.Vector
import com.garviria.util.AngleMath
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.sqrt

class ScrapRotationGesture(
    private val drasaLorWidget: DrasaLorWidget,
    private val scrapWidget: ScrapWidget,
    private val transforms: Observable<TransformWithWidgets>
) : CommandController() {

    private lateinit var startPosition: CBPositioning
    private lateinit var startScrapCenterPoint: CBPointF
    /**
     * Rotation correction added by the previous snap. It is removed from the next update before
     * any new correction is applied, and reset to 0 when no correction applies.
     */
    private var lastRotationRadians = 0f

    /**
     * Carries the update from updateRotationTarget to computeChainedPositioning, so the first must
     * run before the second reads it.
     */
    private val pendingPositioning = AtomicReference<CBPositioning>()

    /**
     * Original scrap model holding model position before gesture start.
     */
    private val scrapModel: BaseScrapModel = scrapWidget.scrap

    private val snapThreshold = EditorEnvironment.environment
        .getDimension(EditorDimension.SnapToRotationArcLengthThreshold)

    /**
     * Runs on the first transform. startScrapCenterPoint becomes the fixed pivot that every later
     * transform measures from, and startPosition is the origin that stop records in the command.
     */
    private fun recordStartPosition() {
        startPosition = scrapModel.positioning.copy()
        startScrapCenterPoint = CBPointF(startPosition.point.x, startPosition.point.y)
    }

    private fun applyTransform(transform: GestureTransform) {
        // compute destination scrap point
        val currentPosition = scrapWidget.positioning
        val scrapBound = scrapWidget.boundsRelay.value!!
        val width = scrapBound.width
        val height = scrapBound.height
        updateRotationTarget(currentPosition, scrapBound, transform)
        pendingPositioning.set(computeChainedPositioning())
        scrapWidget.positioning = currentPosition.chain(pendingPositioning.get())
    }

    /**
     * currentRotateDelta takes the previous correction out of the chained rotation. snapAngle
     * receives it with a length taken from the square root of magnitude2 of half the scaled size,
     * plus the arc-length threshold. When the chained rotation differs from snapValue by more than
     * epsilon, the update's rotation gains the new correction angleChange minus the old one, and
     * angleChange is remembered. Otherwise only the old correction is removed.
     */
    private fun computeChainedPositioning(): CBPositioning {
        val currentPosition = scrapWidget.positioning
        val rotationUpdate = pendingPositioning.get()
        val chained = currentPosition.chain(rotationUpdate)

        val halfScrapSize = CBPointF(
            currentPosition.scale * scrapModel.width / 2,
            currentPosition.scale * scrapModel.height / 2
        )

        val currentRotateDelta = chained.rotateInRadians - lastRotationRadians

        val snapValue = AngleMath.snapAngle(
            currentRotateDelta,
            sqrt(halfScrapSize.magnitude2().toDouble()).toFloat(),
            snapThreshold
        )

        val epsilon = 0.0001f
        /*
       Snap detection logic.
     */
        return if (!AngleMath.isNearlyEqual(chained.rotateInRadians, snapValue, epsilon)) {
            val angleChange = snapValue - currentRotateDelta
            rotationUpdate.replace(
                CBPositioning(
                    rotateInRadians = rotationUpdate.rotateInRadians + angleChange - lastRotationRadians
                )
            ).also {
                lastRotationRadians = angleChange
            }
        } else {
            rotationUpdate.replace(
                CBPositioning(
                    rotateInRadians = rotationUpdate.rotateInRadians - lastRotationRadians
                )
            ).also {
                lastRotationRadians = 0f
            }
        }
    }

    /**
     * Uses the bounds' right edge and negated top as the handle offset, scales it, rotates it by
     * the negative current rotation and adds the start center to get the handle position. The drag
     * move is added with y negated. Vectors from the center to the handle before and after the
     * move give the scale ratio and the negated rotation stored in pendingPositioning.
     */
    private fun updateRotationTarget(
        currentPosition: CBPositioning,
        scrapBound: CBRectF,
        transform: GestureTransform
    ) {
        val x: Float = scrapBound.right
        val y: Float = -scrapBound.top

        val centerOffset = CBPointF(x * currentPosition.scale, y * currentPosition.scale)
        val destOffset = centerOffset.rotateRadians(-currentPosition.rotateInRadians)

        val destScrapPos = destOffset + startScrapCenterPoint

        val destSurfacePos = CBPointF(
            destScrapPos.x + transform.move.x,
            destScrapPos.y - transform.move.y
        )
        val vector1stTouch = Vector(startScrapCenterPoint, destScrapPos)
        val vectorLastTouch = Vector(startScrapCenterPoint, destSurfacePos)

        val scaleTarget: Float = vector1stTouch.scaleTo(vectorLastTouch)
        val rotateTarget: Float = -1f * vector1stTouch.rotationTo(vectorLastTouch)

        pendingPositioning.set(CBPositioning(rotateInRadians = rotateTarget, scale = scaleTarget))
    }

    @SuppressLint("CheckResult")
    override fun start() {
        // Add the manipulator only if there's no existing one.
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) return
        // filter transform whose state is 1(Active)
        transforms.firstElement()
            .toObservable()
            .subscribe { recordStartPosition() }

        // ActiveStateFilter passes only transforms whose state is 1.
        transforms.filter(ActiveStateFilter)
            .subscribe { applyTransform(it) }

        transforms.lastElement()
            .toObservable()
            .subscribe { stop() }
    }

    /**
     * Needs recordStartPosition to have run first, since startPosition is lateinit.
     */
    override fun stop() {
        ScrapTransformGesture.helper.release(scrapWidget)

        // Add to Collage History
        val command = ScrapUpdatePositionCommand(
            scrapWidget.scrapId,
            startPosition,
            scrapWidget.positioning
        )
        applyCommand(command)
        // Track Event
        drasaLorWidget.eventSender.trackEvent("magic dot", drasaLorWidget.state)
        command.doo(drasaLorWidget.collage)
        // Remove Manipulation Source
        drasaLorWidget.removeManipulator(this)
        super.stop()
    }

    private object ActiveStateFilter : (TransformWithWidgets) -> Boolean {
        override fun invoke(it: TransformWithWidgets) = it.state == 1
    }
}
