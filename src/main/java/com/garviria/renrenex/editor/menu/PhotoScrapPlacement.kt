/*
 * Builds new scrap models for photos and for a slideshow and positions them on the collage without
 * adding them. Both functions take positions from PhotoSpreadLayout: layoutPhotos when the collage
 * has no scraps and no touch point, spreadPhotos otherwise. Where a frame slot is available,
 * ScrapPlacer then fits the scrap into that slot's rectangle, and the slot number is recorded on
 * the scrap.
 */
package com.garviria.renrenex.editor.menu

import app.anchor.ScrapPlacer
import app.scrap2.ScrapFactory
import app.util.tryOrNull
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.util.PhotoSpreadLayout
import com.garviria.renrenex.imageanalyzer.ImageResourceLoader
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.util.ServiceLocator
import slideshow.SlideshowConfiguration
import slideshow.SlideshowScrap

/**
 * Create one scrap for each photo, from given photos.
 *
 * The created scraps are not added to collage.
 */
fun createScrapsFromPhotos(
  photos: List<ImageInfo>, factory: ScrapFactory,
  collage: Collage, touchPoint: CBPointF?
): List<BaseScrapModel> {

  // Resolved only when a photo is placed into a slot, so no ImageResourceLoader lookup happens
  // otherwise.
  val analyzerLazy = lazy {ServiceLocator.get(ImageResourceLoader::class.java) }
  val list = mutableListOf<BaseScrapModel>()

  if (photos.isEmpty()) {
    return list
  }

  // Find which slots it went into....
  val isEmptyCollage = collage.scraps.isEmpty() && touchPoint == null
  // The order of this list decides placement: the i-th photo is paired with emptySlots[i].
  val emptySlots = collage.getPageIndicesWithoutScraps().toMutableList()

  val numberOfSlotUnderTouch = if (touchPoint != null) {
    collage.grid.slotIndexAt(collage.size, touchPoint)
  } else {
    null
  }
  // Moves the touched slot to the front so the first photo goes there. Example: [1, 3, 4] with a
  // touch in slot 3 becomes [3, 1, 4]; a touch in slot 2, which is not in the list, gives [2, 1,
  // 3, 4].
  if (numberOfSlotUnderTouch != null) {
    // If can, let the photo under the touch point goes into it.
    emptySlots.remove(numberOfSlotUnderTouch)
    emptySlots.add(0, numberOfSlotUnderTouch)
  }

  val sizes = photos.map { p -> CBSizeF(p.width.toFloat(), p.height.toFloat()) }

  val positions = if (isEmptyCollage) {
    PhotoSpreadLayout.layoutPhotos(sizes, collage.bounds)
  } else {
    // Try to spread up photos so it won't pile up
    PhotoSpreadLayout.spreadPhotos(sizes, collage.bounds, touchPoint)
  }

  val scrapImageUrls = mutableListOf<String?>()

  photos.forEachIndexed { i, p ->
    val scale = ScrapPlacer.fitScale(collage.width, collage.height, p.width, p.height)
    // If the layout returned fewer rectangles than there are photos, the extra scraps are centred
    // on the collage.
    val scrap = if (i < positions.size) {
      val r = positions[i]
      factory.create(p, r.centerX().toInt(), r.centerY().toInt(), scale)
    } else {
      factory.create(p, collage.width / 2, collage.height / 2, scale)
    }

    // Pairing uses the photo index, so a non-removable scrap still uses up its slot. With slots
    // [0, 2] and the first scrap not removable, slot 0 stays empty and the second photo goes to
    // slot 2.
    if (i < emptySlots.size && scrap.isRemovable) {
      val slot = collage.grid.getSlot(emptySlots[i])
      val slotRect = slot.toRect(collage.width, collage.height)

      // Auto place into slots
      val roi = analyzerLazy.value.getCachedDetectionResult(p.originalImageUrl)
      // With no cached detection result, the scaled region is null and placement uses only the
      // scrap and the slot rectangle.
      val scaledRoiRect: CBRectF? = roi?.getScaledRoi(scrap.size)
      val smartPositioning = ScrapPlacer.computeModelPositioning(scrap, slotRect, slot.hasSvgPathValue(), scaledRoiRect)

      scrap.positioning = smartPositioning
      scrap.setFrameSlotNumberObserved(emptySlots[i])
    }

    list.add(scrap)
    scrapImageUrls.add(p.thumbnailUrl3 ?: p.originalImageUrl)
  }

  return list

}

/**
 * Create one scrap for a slideshow, from the given configuration
 */
fun createScrapConfig(
    config: SlideshowConfiguration, c: Collage, slotId: Int?,
    touchPoint: CBPointF?
): SlideshowScrap {
  val p = c.maxPageIndex
  val isEmptyCollage = c.scraps.isEmpty() && touchPoint == null

  // One above the collage's maxPageIndex.
  val zIndex = p + 1

  // A null slotId becomes -1, which skips the slot lookup and is still stored as the scrap's frame
  // slot number.
  val slotNumber = slotId ?: -1

  // The slot is looked up only for an index below slotCount, inside tryOrNull. A null slot leaves
  // the spread positioning unchanged.
  val slot = if (slotNumber != -1 && c.grid.slotCount > slotNumber) {
    tryOrNull { c.grid.getSlot(slotNumber)}
  } else null

  // Half the collage width, with the height taken from the aspect ratio: width 1000 and
  // aspectRatio 2 give 500 by 250.
  val logicSize = CBSizeF(0.5f * c.width, 0.5f * c.width / config.aspectRatio)

  val positions = if (isEmptyCollage) {
    PhotoSpreadLayout.layoutPhotos(listOf(logicSize), c.bounds)
  } else {
    // Try to spread up photos so it won't pile up
    PhotoSpreadLayout.spreadPhotos(listOf(logicSize), c.bounds, touchPoint)
  }

  val touchPointPosition = tryOrNull { positions[0].let { CBPointF(it.centerX(), it.centerY()) } }
  // Falls back first to the touch point and then to the collage centre when no layout rectangle is
  // available.
  val position = touchPointPosition ?: touchPoint ?: CBPointF(c.width / 2f, c.height / 2f)
  val positioning = CBPositioning(position, 0f, 1f, zIndex)

  val smartPositioning = if (slot != null) {
    val slotRect = slot.toRect(c.width, c.height)

    ScrapPlacer.computePositioning(positioning, logicSize, slotRect, slot.hasSvgPathValue(), null)
  } else positioning

  return SlideshowScrap().apply {
    configuration = config
    size = logicSize
    this.positioning = smartPositioning
    setFrameSlotNumberObserved(slotNumber)
  }
}
