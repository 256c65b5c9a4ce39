/*
 * Gives a free scrap the lowest z values as a manipulator. For scraps without a frame slot, start
 * first detaches any stick-to parent and then renumbers z: the scrap gets baseZIndex, the scraps
 * stuck to it follow in z order, then the other free, unfrozen scraps. Each step passes its
 * command to applyCommand. start then executes commands.value on the collage before unregistering.
 * Along the way the scrap plays a temporary shrink and overlapping free scraps a temporary
 * push-away.
 */
package com.garviria.renrenex.editor.manipulator.executor

import animation.ScrapTemporaryResizeAnimation
import animation.ScrapTransformAnimation
import com.garviria.common.CBPointF
import com.garviria.common.CBTransform
import com.garviria.renrenex.editor.commands.ScrapUpdateStickToCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateZIndexCommand
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.AngleMath
import com.garviria.util.rxutil.Opt
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import app.anchor.ScrapPlacer

/**
 * Moves the scrap to the lowest z-index, followed by the scraps stuck to it and then the other free scraps,
 * and pushes overlapping scraps aside with a temporary animation.
 */
class ScrapStackingExecutor(
  private val drasaLorWidget: DrasaLorWidget,
  private val scrapWidget: ScrapWidget,
) : CommandController() {

  private val baseZIndex = 1
  private val scaleFactor = 0.7f

  private fun rearrangeScraps(collage: Collage) {
    // Maps old z to new z, so scraps are matched back by z value and scraps sharing a z share one
    // entry.
    val scrapZAndZIndex: MutableMap<Int, Int> = HashMap()

    // The final command that re-orders all scraps.
    val command = ComboCommand()

    // Calculate and fill in the scrap order.
    var index = baseZIndex
    // The target scrap always gets baseZIndex (1), so the scraps stuck to it start at 2.
    scrapZAndZIndex[scrapWidget.scrap.z] = index++

    val participantScrapWidgets = drasaLorWidget.collageProvider.scrapWidgets
      .filter { it.scrapId != scrapWidget.scrapId }
      .filter { it.scrap.stickTo == scrapWidget.scrapId }
      .sortedBy { it.scrap.z }

    participantScrapWidgets.forEach {
      scrapZAndZIndex[it.scrap.z] = index++
    }

    // Scraps whose z is already mapped are skipped, so stuck scraps are not numbered twice; framed
    // and frozen scraps keep their z.
    val allOtherScraps = drasaLorWidget.collageProvider.scrapWidgets
      .asSequence()
      .filter { it.scrapId != scrapWidget.scrapId }
      .filter { !it.scrap.hasFrameSlot() }
      .filter { !it.scrap.isFrozen }
      .filter { !scrapZAndZIndex.keys.contains(it.scrap.z) }
      .sortedBy { it.scrap.z }.toList()

    allOtherScraps.forEach {
      scrapZAndZIndex[it.scrap.z] = index++
    }

    // Generate a z-index update command for each re-ordered scrap.
    val scrapsToBeUpdated = collage
      .scraps
      .filter { scrapZAndZIndex.containsKey(it.z) }

    // Example: target z 7, one stuck scrap at z 3, free scraps at z 2 and 5 give updates 7→1, 3→2,
    // 2→3, 5→4.
    scrapsToBeUpdated.forEach {
      command.add(ScrapUpdateZIndexCommand(it.id, it.z, scrapZAndZIndex[it.z]!!))
    }

    val animationSubject = scrapWidget.animationStateSubject
    val position = scrapWidget.positioning
    val originalScale = scrapWidget.scrap.positioning.scale
    // With scaleFactor 0.7, a scale of 2.0 shrinks temporarily to 1.4.
    val resizeScale = scaleFactor * scrapWidget.scrap.positioning.scale

    animationSubject.value = ScrapTemporaryResizeAnimation(
      fromPosition = position,
      scrapScale = originalScale,
      resizeScale = resizeScale,
    )

    // Only the free scraps are tested for overlap; scraps stuck to the target are not pushed.
    allOtherScraps.forEach {
      val repulsion = ScrapPlacer.distanceBetweenScraps(
        it.scrap.positioning,
        it.scrap.size,
        scrapWidget.scrap.positioning,
        scrapWidget.scrap.size
      )
      // A negative distance is treated as overlap, and because repulsion is negative the delta
      // below points away from the target scrap.
      if (repulsion < 0) {
        // Direction from this scrap toward the target, minus this scrap's normalized rotation.
        val degree = atan2(
          scrapWidget.scrap.positioning.point.y - it.scrap.positioning.point.y,
          scrapWidget.scrap.positioning.point.x - it.scrap.positioning.point.x
        ) - AngleMath.normalizeAngle(it.scrap.positioning.rotateInRadians)
        // If the angle is NaN, a random direction in [0, 2π) is used instead.
        val randomAngle = if (degree.isNaN()) (Math.random() * Math.PI * 2).toFloat() else degree

        val deltaX = cos(randomAngle) * repulsion
        val deltaY = sin(randomAngle) * repulsion
        it.animationStateSubject.value =
          ScrapTransformAnimation(
            fromPosition = it.scrap.positioning,
            transform = CBTransform(CBPointF(deltaX, deltaY)),
            moveBack = true
          )
      }
    }
    applyCommand(command)
  }

  /**
   * Clears the parent reference and sets stick-to to "not_stick_to_anyone" before any reordering.
   */
  private fun unstickScrap() {
    scrapWidget.parentRef = Opt()
    // Removes stick to immediately
    applyCommand(
      ScrapUpdateStickToCommand(
        scrapWidget.scrapId,
        scrapWidget.scrap.stickTo,
        "not_stick_to_anyone"
      )
    )
  }

  override fun start() {
    if (!drasaLorWidget.addManipulatorIfAbsent(this)) return
    val collage = drasaLorWidget.collage

    // Framed scraps skip unsticking and reordering, so only whatever commands.value already holds
    // is executed.
    if (!scrapWidget.scrap.hasFrameSlot()) {
      if (scrapWidget.scrap.isStickingToAnyone) {
        unstickScrap()
      }
      rearrangeScraps(collage)
    }

    commands.value.doo(collage)

    drasaLorWidget.removeManipulator(this)
  }
}
