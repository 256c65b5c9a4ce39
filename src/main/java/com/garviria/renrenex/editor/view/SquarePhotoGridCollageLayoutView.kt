/*
 * Draws a square photo-grid collage through a single PhotoGridDrawable that is built once from the
 * XML colors and border width. setModel replaces the collage, and setBitmapMap feeds bitmap maps
 * from a stream, with each emission redrawing the view. The drawable's bounds follow the measured
 * width. Stream subscriptions live in a CompositeDisposable that only dispose() releases.
 */
package com.garviria.renrenex.editor.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import app.imagesize.R
import com.garviria.renrenex.model.collage.CollageGridModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import photogrid.PhotoGridCollage
import photogrid.PhotoGridDrawable

class SquarePhotoGridCollageLayoutView : View {

  private lateinit var mDrawable: PhotoGridDrawable

  private val disposables = CompositeDisposable()

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    applyAttributes(attrs)
  }

  private fun applyAttributes(attrs: AttributeSet?) {
    val backgroundColor: Int
    val scrapColor: Int
    val borderColor: Int
    val borderWidth: Float

    // With attributes, any colour that is not set falls back to white and the border width to 0.
    // Without them, the scrap and border colours differ (black and gray).
    if (attrs != null) {
      val style: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SquarePhotoGridCollageLayoutView, 0, 0)
      backgroundColor =
        style.getColor(R.styleable.SquarePhotoGridCollageLayoutView_model_background_color, Color.WHITE)
      scrapColor =
        style.getColor(R.styleable.SquarePhotoGridCollageLayoutView_scrap_background_color, Color.WHITE)
      borderColor =
        style.getColor(R.styleable.SquarePhotoGridCollageLayoutView_border_color, Color.WHITE)
      borderWidth = style.getDimension(R.styleable.SquarePhotoGridCollageLayoutView_border_width, 0.0f)
      // The TypedArray must be recycled, and only after all values have been read.
      style.recycle()
    } else {
      backgroundColor = Color.WHITE
      scrapColor = Color.BLACK
      borderColor = Color.GRAY
      borderWidth = 0f
    }

    // This placeholder collage is what gets drawn until setModel supplies a real one.
    mDrawable = PhotoGridDrawable(
      PhotoGridCollage(0, 0, CollageGridModel(gridName = "no name")), backgroundColor, scrapColor, borderColor, borderWidth
    )
  }

  fun dispose() {
    // After dispose() the composite also disposes anything added to it later, so calling
    // setBitmapMap afterwards has no lasting effect.
    disposables.dispose()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    mDrawable.draw(canvas)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Measure with the width for both dimensions to keep the view square
    super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    // The bounds come from the width spec size, so a width of 600 px gives bounds of 0,0,600,600.
    val px: Int = View.MeasureSpec.getSize(widthMeasureSpec)
    mDrawable.setBounds(0, 0, px, px)
  }

  fun setBitmapMap(bitmapMap: Observable<Map<String, Bitmap>>) {
    bitmapMap.subscribe {
      mDrawable.setBitmapMap(it)
      // invalidate() must run on the UI thread, so the observable is expected to emit there.
      invalidate()
    }.addTo(disposables)
  }

  fun setModel(model: PhotoGridCollage) {
    mDrawable.setCollage(model)
    // postInvalidate() can be called from any thread.
    postInvalidate()
  }
}
