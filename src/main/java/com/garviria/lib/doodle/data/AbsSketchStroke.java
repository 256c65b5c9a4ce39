/*
 * Base class for drawn strokes. It holds an ordered list of path tuples, a color, a width, and a
 * bounding rectangle that grows as tuples are added. Subclasses supply Parcelable support and may
 * override closure and sub-stroke behavior.
 */
package com.garviria.lib.doodle.data;

import android.graphics.PointF;
import android.graphics.RectF;

import com.garviria.lib.doodle.protocol.IPathTuple;
import com.garviria.lib.doodle.protocol.ISketchStroke;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
abstract class AbsSketchStroke implements ISketchStroke {
  protected List<IPathTuple> pathTuples = new ArrayList<>();
  protected int color;
  protected float width;
  // The rectangle starts inverted, with min edges at MAX_VALUE and max edges at -MAX_VALUE. The
  // first expandBounds call therefore sets all four edges to that point.
  protected RectF bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);

  @Override
  public RectF getBounds() {
    return bounds;
  }

  @Override
  public boolean addPoint(IPathTuple tuple) {
    // Returns false for null or empty tuples. Only the tuple's last point feeds the bounds, so
    // earlier points in a multi-point tuple do not widen them.
    if (tuple == null || tuple.getPointCount() == 0) return false;
    PointF lastPoint = tuple.getPointAt(tuple.getPointCount() - 1);
    expandBounds(lastPoint.x, lastPoint.y);
    return pathTuples.add(tuple);
  }

  protected void expandBounds(float x, float y) {
    bounds.left = Math.min(bounds.left, x);
    bounds.top = Math.min(bounds.top, y);
    bounds.right = Math.max(bounds.right, x);
    bounds.bottom = Math.max(bounds.bottom, y);
  }

  @Override
  public List<IPathTuple> getPoints() {
    return pathTuples;
  }

  @Override
  public float getWidth() {
    return width;
  }

  @Override
  public IPathTuple getPoint(int index) {
    return pathTuples.get(index);
  }

  @Override
  public int getLastIndex() {
    return color;
  }

  @Override
  public ISketchStroke subStroke(int endIndex) {
    this.color = endIndex;
    return this;
  }

  @Override
  public ISketchStroke setWidth(float width) {
    this.width = width;
    return this;
  }

  @Override
  public int size() {
    return pathTuples.size();
  }

  @Override
  public boolean isClosed() {
    return false;
  }

  @Override
  public String toString() {
    return "stroke{" +
      ", color=" + color +
      ", width=" + width +
      ", pathTupleList=" + pathTuples +
      '}';
  }

  // Uses the tuple's first point for the bounds rather than its last, and needs at least one point
  // because getPointAt(0) is read.
  @Override
  public void insertPoint(IPathTuple pm) {
    final PointF point = pm.getPointAt(0);
    expandBounds(point.x, point.y);
    pathTuples.add(pm);
  }
}
