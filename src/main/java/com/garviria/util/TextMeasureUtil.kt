/*
 * Measures text size in pixels by loading the given size, letter spacing and typeface into a Paint
 * and then asking it for advance widths or glyph bounds. Every public method writes these settings
 * into the passed textPaint, so a caller-supplied paint stays changed afterwards. Widths come from
 * the shared maxLineWidth helper, which measures each line and keeps the widest.
 */
package com.garviria.util

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import app.util.ceilToInt

/**
 * Utility to measure bounds of the text
 */
object TextMeasureUtil {
  /**
   * The default lineSpacing sets size and typeface on textPaint before reading fontSpacing, so it
   * matches the requested font.
   */
  fun measureMultiLine(
    text: String,
    textSizeInPx: Float,
    letterSpacing: Float,
    typeface: Typeface = Typeface.DEFAULT,
    textPaint: Paint = TextPaint(),
    lineSpacing: Float = textPaint.apply { textSize = textSizeInPx; setTypeface(typeface) }.fontSpacing
  ): Rect {
    val bounds = Rect()
    textPaint.letterSpacing = letterSpacing
    textPaint.textSize = textSizeInPx
    textPaint.setTypeface(typeface)
    textPaint.color = Color.TRANSPARENT
    textPaint.textAlign = Paint.Align.CENTER
    textPaint.isAntiAlias = true

    val splitTexts = text.split("\n")

    val maxTextWidth = splitTexts.foldIndexed(0) { _, currentMaxWidth, line ->
      textPaint.getTextBounds(line, 0, line.length, bounds)
      Math.max(currentMaxWidth, maxLineWidth(line, textPaint).ceilToInt())
    }
    // Height is one full line (bottom minus top) plus lineSpacing for each extra line: three lines
    // with fontHeight 20 and lineSpacing 24 give 20 + 2 * 24 = 68, and toInt truncates any
    // fraction.
    val fontHeight = textPaint.fontMetrics.bottom - textPaint.fontMetrics.top

    val spaceHeight = lineSpacing * (splitTexts.size - 1)
    bounds.set(0, 0, maxTextWidth, (fontHeight + spaceHeight).toInt())

    return bounds
  }

  fun measureSingleLine(
    text: String,
    textPaint: Paint = TextPaint(),
    textSizeInPx: Float,
    letterSpacing: Float,
    typeface: Typeface = Typeface.DEFAULT,
  ): Rect {
    val bounds = Rect()
    textPaint.letterSpacing = letterSpacing
    textPaint.textSize = textSizeInPx
    textPaint.setTypeface(typeface)
    textPaint.color = Color.TRANSPARENT
    textPaint.textAlign = Paint.Align.CENTER
    textPaint.isAntiAlias = true
    // These bounds are measured from the baseline origin, so top is usually negative.
    textPaint.getTextBounds(text, 0, text.length, bounds)
    return bounds
  }

  fun measureWidth(
    text: String,
    textSizeInPx: Float,
    letterSpacing: Float,
    typeface: Typeface = Typeface.DEFAULT,
    textPaint: Paint = TextPaint()
  ): Float {
    textPaint.letterSpacing = letterSpacing
    textPaint.textSize = textSizeInPx
    textPaint.setTypeface(typeface)
    textPaint.color = Color.TRANSPARENT
    textPaint.textAlign = Paint.Align.CENTER
    textPaint.isAntiAlias = true

    return maxLineWidth(text, textPaint)
  }

  private fun maxLineWidth(text: String, textPaint: Paint): Float {
    val separator = System.lineSeparator()
    val lines = text.split(separator.toRegex())
    // Trailing empty lines are dropped so a final separator adds no width, and empty text gives 0.
    val trimmedLines = lines.dropLastWhile { it.isEmpty() }.toTypedArray()
    var maxWidth = 0f
    for (line in trimmedLines) {
      maxWidth = Math.max(maxWidth, textPaint.measureText(line))
    }
    return maxWidth
  }
}
