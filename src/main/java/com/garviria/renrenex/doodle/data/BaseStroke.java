/*
 * Holds one stroke as a color, a width and an ordered list of polylines, and grows an axis-aligned
 * bounding box as polylines are appended. subPath and withScale change this object in place and
 * return it, so calls can be chained. PenStroke and EraserStroke add parceling on top of these
 * fields.
 */
package com.garviria.renrenex.doodle.data;

import android.graphics.PointF;
import android.graphics.RectF;

import app.brush.Polyline;
import app.brush.Stroke;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStroke implements Stroke {
  protected int color;
  protected float width;
  protected List<Polyline> pathTuples = new ArrayList<>();
  /**
   * Starts inverted, with left and top at Float.MAX_VALUE and right and bottom at
   * -Float.MAX_VALUE, so the first extendBounds call moves every edge onto that point. With no
   * polylines the box stays inverted.
   */
  protected RectF bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);

  BaseStroke() {
  }

  protected void extendBounds(float x, float y) {
    bounds.left = Math.min(bounds.left, x);
    bounds.top = Math.min(bounds.top, y);
    bounds.right = Math.max(bounds.right, x);
    bounds.bottom = Math.max(bounds.bottom, y);
  }

  @Override
  public boolean containsPoint(Polyline polyline) {
    // A null or empty polyline is rejected with false, and nothing is added.
    if (polyline == null || polyline.getPointCount() == 0) {
      return false;
    }

    // Only the polyline's last point widens the bounds here, while addPoint uses the first point.
    PointF p = polyline.getPointAt(polyline.getPointCount() - 1);
    extendBounds(p.x, p.y);
    return pathTuples.add(polyline);
  }

  @Override
  public int getColor() {
    return color;
  }

  @Override
  public float getWidth() {
    return width;
  }

  @Override
  public Polyline getPoint(int index) {
    return pathTuples.get(index);
  }

  @Override
  public Stroke subPath(int color1) {
    color = color1;
    return this;
  }

  @Override
  public void addPoint(Polyline tuple) {
    // No null or empty check is made here, so an empty tuple throws before anything is added.
    final PointF p = tuple.getPointAt(0);
    extendBounds(p.x, p.y);
    pathTuples.add(tuple);
  }

  @Override
  public Stroke withScale(float width) {
    this.width = width;
    return this;
  }

  @Override
  public int size() {
    return pathTuples.size();
  }

  @Override
  public String toString() {
    return "stroke{" +
        ", color=" + color +
        ", width=" + width +
        ", pathTupleList=" + pathTuples +
        '}';
  }

  @Override
  public RectF getBounds() {
    return bounds;
  }

  @Override
  public boolean isClosed() {
    return false;
  }

  @Override
  public List<Polyline> getPoints() {
    return pathTuples;
  }
}
