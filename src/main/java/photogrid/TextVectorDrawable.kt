/*
 * Draws a vector drawable with a line of centred text over it. Calls for bounds, state, level,
 * hotspot and the like are forwarded to the wrapped VectorDrawableCompat. Alpha, colour filter and
 * tint are also applied to the text paint, so both layers change together. Instances are made
 * through Factory.create, which returns null when the vector resource cannot be loaded.
 */
package photogrid

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.util.tryOrNull
import com.garviria.util.android.ext.dpToPxFloat

internal class TextVectorDrawable private constructor(
  private val delegate: VectorDrawableCompat
) : Drawable() {

  private var text = ""
  private var verticalOffset = 0f
  /**
   * The text is 11 dp and centred horizontally on the x passed to drawText.
   */
  private val paint = Paint().apply {
    textSize = 11.dpToPxFloat()
    textAlign = Paint.Align.CENTER
  }

  fun loadFont(context: Context, @FontRes fontResId: Int) {
    // If the font lookup yields null, the paint falls back to the default typeface.
    val typeface = tryOrNull(true, "fontResId=$fontResId") { ResourcesCompat.getFont(context, fontResId) }
    paint.typeface = typeface
  }

  private fun computeBaseline(): Float {
    val fontMetrics = paint.fontMetrics
    // Ascent is negative and descent positive, so this offset puts the text's vertical middle on
    // the y it is added to: ascent -10 and descent 3 give 3.5, so the glyphs span from 6.5 above
    // the centre to 6.5 below it.
    return -(fontMetrics.ascent + fontMetrics.descent) / 2
  }

  override fun applyTheme(t: Resources.Theme) {
    delegate.applyTheme(t)
  }

  /**
   * The new text appears on the next draw; setting it does not invalidate the drawable.
   */
  fun setText(text: String) {
    this.text = text
  }

  override fun clearColorFilter() {
    delegate.clearColorFilter()
    super.clearColorFilter()
  }

  fun setVerticalOffset(verticalOffset: Float) {
    this.verticalOffset = verticalOffset
  }

  override fun draw(canvas: Canvas) {
    // The vector is drawn first so the text sits on top, and the vertical offset is added after
    // centring.
    delegate.draw(canvas)
    canvas.drawText(
      text,
      bounds.centerX().toFloat(),
      bounds.centerY() + computeBaseline() + verticalOffset,
      paint
    )
  }

  override fun getIntrinsicHeight() = delegate.intrinsicHeight

  override fun getIntrinsicWidth() = delegate.intrinsicWidth

  override fun getMinimumHeight() = delegate.minimumHeight

  override fun getMinimumWidth() = delegate.minimumWidth

  override fun getOpacity() = delegate.opacity

  override fun getPadding(padding: Rect) = delegate.getPadding(padding)

  override fun getState() = delegate.state

  override fun getTransparentRegion() = delegate.transparentRegion

  override fun jumpToCurrentState() = delegate.jumpToCurrentState()

  override fun onBoundsChange(bounds: Rect) {
    // The delegate gets the same bounds, so the vector and the text centre line up.
    delegate.bounds = bounds
    super.onBoundsChange(bounds)
  }

  override fun onLevelChange(level: Int): Boolean {
    delegate.level = level
    return super.onLevelChange(level)
  }

  override fun setAlpha(alpha: Int) {
    delegate.alpha = alpha
    // Reading the value back from the delegate keeps the text alpha equal to what the vector
    // actually stored.
    paint.alpha = delegate.alpha
  }

  override fun setChangingConfigurations(configs: Int) {
    delegate.setChangingConfigurations(configs)
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    delegate.colorFilter = colorFilter
    // Reading back from the delegate gives the text the same filter the vector holds, including
    // when it is cleared to null.
    paint.colorFilter = delegate.colorFilter
  }

  override fun setFilterBitmap(filter: Boolean) {
    delegate.setFilterBitmap(filter)
  }

  override fun setHotspot(x: Float, y: Float) {
    delegate.setHotspot(x, y)
  }

  override fun setHotspotBounds(left: Int, top: Int, right: Int, bottom: Int) {
    delegate.setHotspotBounds(left, top, right, bottom)
  }

  override fun setState(stateSet: IntArray) = delegate.setState(stateSet)

  override fun setTint(tintColor: Int) {
    // The tint sets the text colour directly, while the vector applies it through its own tint
    // handling.
    paint.color = tintColor
    delegate.setTint(tintColor)
  }

  companion object Factory {
    fun create(
      res: Resources,
      @DrawableRes resId: Int,
      theme: Resources.Theme? = null
    ): TextVectorDrawable? {
      // Returns null when VectorDrawableCompat cannot inflate the resource, so callers must handle
      // a missing drawable.
      val delegate = VectorDrawableCompat.create(res, resId, theme) ?: return null
      return TextVectorDrawable(delegate)
    }
  }
}
