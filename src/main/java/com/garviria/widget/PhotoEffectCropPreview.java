/*
 * Preview view that sizes itself to the largest box of the set width-to-height ratio fitting the
 * space offered, and draws a SelectionDrawable stretched over that box. Colors and sizes are read
 * from resources at construction. setRatio triggers a new measure, and the selected state is
 * passed on to the drawable.
 */
package com.garviria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import com.garviria.renrenex.photoeffect.view.SelectionDrawable;

public final class PhotoEffectCropPreview extends View {

  private SelectionDrawable mDrawable;
  /**
   * Width divided by height; the default of 1 gives a square.
   */
  private float ratio = 1f;

  public PhotoEffectCropPreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    initDrawable(attrs);
  }

  public PhotoEffectCropPreview(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initDrawable(attrs);
  }

  private void initDrawable(AttributeSet attrs) {
    int color0 = getContext().getColor(ColorResources.cropPreviewPrimary);
    int color1 = getContext().getColor(ColorResources.cropPreviewSecondary);
    int color2 = getContext().getColor(ColorResources.cropPreviewAccent);

    Context context = getContext();
    int size0 = context.getResources().getDimensionPixelSize(DimenResources.cropPreviewPrimarySize);

    context = getContext();
    int size1 = context.getResources().getDimensionPixelSize(DimenResources.cropPreviewSecondarySize);
    // The first color and first size are passed in both the first and third places, and the others
    // in the second and fourth.
    mDrawable = new SelectionDrawable(color0, color1, color0, color2, size0, size1, size0, size1);
  }

  public final float getRatio() {
    return ratio;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    mDrawable.draw(canvas);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    // Both spec sizes are used whatever their mode; for 1000 by 800 with ratio 1, the width-fit
    // height of 1000 exceeds 800, so the width shrinks to 800, while with ratio 2 the height of
    // 500 fits and the result is 1000 by 500.
    float heightForAvailableWidth = measuredWidth / ratio;
    if (heightForAvailableWidth <= measuredHeight) {
      measuredHeight = (int) heightForAvailableWidth;
    } else {
      measuredWidth = (int) (measuredHeight * ratio);
    }
    // The drawable bounds are set here, so the drawable covers the final measured size before
    // onDraw uses it.
    mDrawable.setBounds(0, 0, measuredWidth, measuredHeight);
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  public final void setRatio(float ratio) {
    // The requested layout runs a new onMeasure, which reads the ratio stored on the next line.
    requestLayout();
    this.ratio = ratio;
  }

  @Override public void setSelected(boolean selected) {
    super.setSelected(selected);
    mDrawable.setSelected(selected);
  }
}
