/*
 * Draws one SVG path string as a white filled shape with a colored outline, scaled and centered to
 * fit the view. As a Checkable, it switches the outline between a checked and an unchecked color.
 * Both setSvgPath and onSizeChanged reparse the string and rebuild the transformed path. onDraw
 * paints whatever path is current and draws nothing until one exists.
 */
package com.garviria.lib.cutout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.core.content.ContextCompat;

import com.garviria.lib.cutout.R;

import base.common.util.DimenUtil;
import base.common.util.svg.SvgParser;

import k.g0.d.Intrinsics;

public final class SvgPathShapeView extends View implements Checkable {
  private boolean checked;

  private final Paint strokePaint;
  private final Paint fillPaint;
  private String svgPath;
  private Path path;
  private final float strokeWidth;
  private int checkedColor;
  private int uncheckedColor;

  /**
   * Replaces the green default set in the constructor with the library's color resource. The
   * constructor calls this, so the resolved color is in place before any setChecked call.
   */
  public final void loadCheckedColor(Context context) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    checkedColor = ContextCompat.getColor(context, R.color.cutout_shape_checked);
  }

  @Override
  public boolean isChecked() {
    return this.checked;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Intrinsics.checkParameterIsNotNull(canvas, "canvas");
    Path currentPath = this.path;
    if (this.path != null) {
      canvas.save();
      canvas.drawPath(currentPath, this.fillPaint);
      canvas.drawPath(currentPath, this.strokePaint);
      canvas.restore();
    }

  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.updatePath(w, h);
  }

  /**
   * Returns null for a null string and otherwise delegates to SvgParser.
   */
  private Path parsePath(String pathString) {
    return pathString == null ? (Path) null : SvgParser.parse(pathString);
  }

  /**
   * Only the outline color follows the state, and the fill stays white. The invalidate call
   * schedules onDraw so the new color shows.
   */
  @Override
  public void setChecked(boolean checked) {
    this.checked = checked;
    if (checked) {
      this.strokePaint.setColor(this.checkedColor);
    } else {
      this.strokePaint.setColor(this.uncheckedColor);
    }

    this.invalidate();
  }

  @Override
  public void toggle() {
    this.setChecked(!this.checked);
  }

  // Scales the parsed path to fit the view and centers it
  private void updatePath(int w, int h) {
    // Returns early while the view has no size or no string, leaving the previous path as it was.
    // Parsing the string afresh on each call keeps transforms from stacking on an already
    // transformed path.
    if (w != 0 && h != 0 && this.svgPath != null) {
      RectF area = new RectF();
      Path path = this.parsePath(this.svgPath);
      if (path != null) {
        Path path1;
        path1 = this.path = path;
        if (this.path == null) {
          Intrinsics.throwNpe();
        }

        path1.computeBounds(area, true);
        float maskPathLeft = area.left;
        float maskPathTop = area.top;
        Matrix matrix = new Matrix();
        // The stroke width is subtracted so the outline, which straddles the path edge, stays
        // inside the view. Taking the smaller ratio keeps the aspect ratio. Example: a 100x50 path
        // in a 210x210 view with a 10 px stroke scales by min(200/100, 200/50) = 2.
        float widthScale = ((float) w - this.strokeWidth) / area.width();
        float heightScale = ((float) h - this.strokeWidth) / area.height();
        float scaleFactor = (float) Math.min(widthScale, heightScale);
        // The order matters: first move the bounds' top-left corner to the origin, then scale,
        // then shift by half the leftover space. Continuing the example, the 200 px width leaves
        // (210-200)/2 = 5 and the 100 px height leaves (210-100)/2 = 55.
        matrix.postTranslate(-maskPathLeft, -maskPathTop);
        matrix.postScale(scaleFactor, scaleFactor);
        float l = ((float) w - area.width() * scaleFactor) / (float) 2;
        float t = ((float) h - area.height() * scaleFactor) / (float) 2;
        matrix.postTranslate(l, t);
        Path transformedPath = this.path;
        if (transformedPath == null) {
          Intrinsics.throwNpe();
        }

        transformedPath.transform(matrix);
      }
    }

  }

  public final void setSvgPath(String svgPath) {
    Intrinsics.checkParameterIsNotNull(svgPath, "svgPath");
    this.svgPath = svgPath;
    this.updatePath(this.getWidth(), this.getHeight());
    this.invalidate();
  }

  public SvgPathShapeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SvgPathShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The stroke width is 2 dp converted to pixels, and it also sets the fit margin in updatePath.
    this.strokeWidth = (float) DimenUtil.dpToPx(2);
    this.checkedColor = Color.GREEN;
    this.uncheckedColor = Color.GRAY;
    Paint stroke = new Paint();
    stroke.setColor(this.uncheckedColor);
    stroke.setStrokeWidth(this.strokeWidth);
    stroke.setStyle(Paint.Style.STROKE);
    this.strokePaint = stroke;
    Paint fill = new Paint();
    // -1 is the ARGB int for opaque white.
    fill.setColor(-1);
    this.fillPaint = fill;
    if (context == null) {
      Intrinsics.throwNpe();
    }

    this.loadCheckedColor(context);
  }

}
