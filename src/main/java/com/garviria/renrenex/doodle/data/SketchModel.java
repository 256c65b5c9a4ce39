/*
 * Holds a layer of strokes with an id and a pixel width and height, and caches a bounding box over
 * all strokes, clamped to 0..1. Mutators take a private lock and set dirty, and getBounds
 * recomputes the box only while dirty is set. Copies and clone take a new list that shares the
 * stroke objects. Parceling writes the id, width, height, strokes and cached box in that order.
 */
package com.garviria.renrenex.doodle.data;

import android.graphics.RectF;
import android.os.Parcel;

import app.brush.Layer;
import app.brush.Stroke;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SketchModel implements Layer {
  private final Object lock = new Object();
  private String id;
  private int width;
  private int height;
  private List<Stroke> strokes;

  /**
   * Starts true, so the first getBounds call computes the box instead of returning the empty
   * RectF.
   */
  private boolean dirty = true;
  private RectF normalizedBounds = new RectF();

  public SketchModel(String id, int width, int height) {
    this(id, width, height, Collections.<Stroke>emptyList());
  }

  public SketchModel(String id, int width, int height, List<Stroke> strokes) {
    this.id = id;
    this.width = width;
    this.height = height;
    // With a null list, strokes stays null and isEmpty reports true.
    if (strokes != null) {
      this.strokes = new ArrayList<>(strokes);
    }
  }

  @Override
  public Layer clone() {
    return new SketchModel(this);
  }

  public SketchModel(Layer layer) {
    // A null source gives id "0", a 1440 by 1440 size and an empty stroke list.
    if (layer == null) {
      this.id = "0";
      this.width = 1440;
      this.height = 1440;
      this.strokes = new ArrayList<>();
      this.dirty = true;
    } else {
      this.id = layer.getId();
      this.width = layer.getWidth();
      this.height = layer.getHeight();
      this.strokes = new ArrayList<>(layer.getStrokes());
      // The source's bounds are copied and marked clean, so getBounds returns them without
      // recomputing.
      this.normalizedBounds = new RectF(layer.getBounds());
      this.dirty = false;
    }
  }

  @Override
  public void addStroke(Stroke path) {
    synchronized (lock) {
      strokes.add(path);
      dirty = true;
    }
  }

  @Override
  public RectF getBounds() {
    if (dirty) {
      synchronized (lock) {
        // Right and bottom start at Float.MIN_VALUE, the smallest positive float, so with no
        // strokes the result stays inverted: left and top at Float.MAX_VALUE, right and bottom at
        // Float.MIN_VALUE.
        normalizedBounds.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);
        // Vertical padding scales by width over height. For a 1440 by 720 layer the ratio is 2, so
        // a stroke of width 0.02 gets 0.01 padding left and right and 0.02 above and below.
        final float aspectRatio = (float) getWidth() / (float) getHeight();
        for (Stroke stroke : strokes) {
          final RectF bounds = stroke.getBounds();
          final float halfWidth = stroke.getWidth() / 2;
          normalizedBounds.left = Math.min(normalizedBounds.left, bounds.left - halfWidth);
          normalizedBounds.top = Math.min(normalizedBounds.top, bounds.top - halfWidth * aspectRatio);
          normalizedBounds.right = Math.max(normalizedBounds.right, bounds.right + halfWidth);
          normalizedBounds.bottom = Math.max(normalizedBounds.bottom, bounds.bottom + halfWidth * aspectRatio);
        }

        // A stroke at left 0.005 with half width 0.01 gives -0.005, which this clamps to 0.
        normalizedBounds.left = Math.max(normalizedBounds.left, 0);
        normalizedBounds.top = Math.max(normalizedBounds.top, 0);
        normalizedBounds.right = Math.min(normalizedBounds.right, 1);
        normalizedBounds.bottom = Math.min(normalizedBounds.bottom, 1);

        dirty = false;
      }
    }

    return normalizedBounds;
  }

  @Override
  public int getStrokeCount() {
    synchronized (lock) {
      return strokes.size();
    }
  }

  @Override
  public void setStrokes(List<Stroke> strokes) {
    synchronized (lock) {
      this.strokes.clear();
      if (strokes != null) {
        this.strokes.addAll(strokes);
      }
      dirty = true;
    }
  }

  @Override
  public void clear() {
    synchronized (lock) {
      strokes.clear();
      dirty = true;
    }
  }

  @Override
  public List<Stroke> getStrokes() {
    synchronized (lock) {
      // Returns the live list, not a copy, so callers that iterate it are outside the lock, and
      // changes made through it do not set dirty.
      return strokes;
    }
  }

  @Override
  public Stroke getStroke(int index) {
    synchronized (lock) {
      return strokes.get(index);
    }
  }

  public Boolean isEmpty() {
    return strokes == null || strokes.isEmpty();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public String toString() {
    return "SketchModel{" +
        ", width=" + width +
        ", height=" + height +
        ", strokes=[" + strokes + ']' +
        '}';
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(id);
    out.writeInt(width);
    out.writeInt(height);
    out.writeList(strokes);
    out.writeFloatArray(new float[]{normalizedBounds.left, normalizedBounds.top, normalizedBounds.right, normalizedBounds.bottom});
  }

  protected SketchModel(Parcel in) {
    this.id = in.readString();
    this.width = in.readInt();
    this.height = in.readInt();
    this.strokes = new ArrayList<>();
    in.readList(strokes, Stroke.class.getClassLoader());
    final float[] bounds = new float[4];
    in.readFloatArray(bounds);
    this.normalizedBounds.set(bounds[0], bounds[1], bounds[2], bounds[3]);
    // The parceled box is restored but still marked dirty, so the first getBounds recomputes it
    // from the strokes.
    dirty = true;
  }

  public static final Creator<SketchModel> CREATOR = new Creator<SketchModel>() {
    @Override
    public SketchModel createFromParcel(Parcel source) {
      return new SketchModel(source);
    }

    @Override
    public SketchModel[] newArray(int size) {
      return new SketchModel[size];
    }
  };
}
