/*
 * Maps an aspect ratio, or a width and height, to a canvas preset when a preset's ratio lies
 * within 0.001 of it, and otherwise to a WallpaperSize carrying that ratio. Presets are singleton
 * objects plus PortraitSize, and lookups scan a fixed list in order, so the first match wins.
 */
package com.garviria.renrenex.model

import com.garviria.common.CBSize
import com.garviria.util.AngleMath
import java.util.Locale
import app.util.addOrInsert

open class CanvasSize(open val aspectRatio: Float, val label: String) {
	/**
	 * The tolerance absorbs float rounding: 1080/1920 = 0.5625 matches 9/16.
	 */
	fun matchesRatio(ratio: Float): Boolean {
		return AngleMath.isNearlyEqual(aspectRatio, ratio, 0.001f)
	}

	override
	/**
	 * Uses an exact class check rather than instanceof, so different subclasses are never equal.
	 * The ratio is compared exactly here, unlike matchesRatio.
	 */
	fun equals(that: Any?): Boolean {
		if (this === that) return true
		if (javaClass != that?.javaClass) return false

		that as CanvasSize

		if (aspectRatio != that.aspectRatio) return false
		return label == that.label
	}

	override
	fun hashCode(): Int {
		var result = aspectRatio.hashCode()
		result = 31 * result + label.hashCode()
		return result
	}

	class WallpaperSize(private val ratio: Float) : CanvasSize(ratio, "wallpaper")
	/**
	 * The default 0.8 equals Size8x10's 4/5. PortraitSize comes first in both lookup lists, so a
	 * 0.8 ratio resolves to PortraitSize.
	 */
	class PortraitSize(private val ratio: Float = 0.8f) : CanvasSize(ratio, "portrait")

	companion object CanvasSizeFactory {
		fun forAspectRatio(aspectRatio: Float): CanvasSize {
			val sizes = arrayOf(
					SquareSize,
					StorySize,
					PortraitSize(),
					Size4x6,
					Size5x7,
					Size8x10,
					Size9x16,
					Size2x3,
					Size7x5,
					Size4x3,
					Size3x2,
					Size16x9
			)
			// StorySize precedes Size9x16 with the same 9/16 ratio, so a 9/16 ratio resolves to
			// StorySize.
			return sizes.firstOrNull { it.matchesRatio(aspectRatio) }
					?: WallpaperSize(aspectRatio)
		}

		fun forSize(size: CBSize): CanvasSize {
			val width = size.width
			val height = size.height
			// Only the Japanese locale gets Size100x148. Elsewhere, a 100:148 ratio (about 0.676)
			// is more than 0.001 from 4x6 and 2x3 (both about 0.667), so it falls through to
			// WallpaperSize.
			val isJa = Locale.getDefault().language == "ja"
			// The locale-specific list is built and used for the lookup below.
			val sizes = arrayListOf(
					SquareSize,
					StorySize,
					PortraitSize(),
					Size4x6,
					Size5x7,
					Size8x10,
					Size9x16,
					Size2x3,
					Size7x5,
					Size4x3,
					Size3x2,
					Size16x9
			)
			if (isJa) {
				sizes.addOrInsert(3, Size100x148)
			}

			// Float division: 1080 x 1350 gives 0.8, which resolves to PortraitSize.
			val ratio = width.toFloat() / height
			return sizes.firstOrNull { it.matchesRatio(ratio) }
					?: WallpaperSize(ratio)
		}
	}

	object SquareSize : CanvasSize(1f, "1:1")
	object StorySize : CanvasSize(9 / 16f, label = "story")
	object Size2x3 : CanvasSize(2 / 3f, "2:3")
	object Size3x4 : CanvasSize(3 / 4f, "3:4")
	object Size3x2 : CanvasSize(3 / 2f, "3:2")
	object Size4x3 : CanvasSize(4 / 3f, "4:3")
	object Size4x6 : CanvasSize(4 / 6f, "4x6")
	object Size100x148 : CanvasSize(100 / 148f, "100x148")
	object Size5x7 : CanvasSize(5 / 7f, "5x7")
	object Size7x5 : CanvasSize(7 / 5f, "7x5")
	object Size8x10 : CanvasSize(4 / 5f, "8x10")
	object Size9x16 : CanvasSize(9 / 16f, "9:16")
	object Size16x9 : CanvasSize(16 / 9f, "16:9")
}
