/*
 * Sketch document with an id, a pixel size and a list of strokes, whose combined bounds are cached
 * and recomputed lazily. Each mutating method sets a dirty flag under a shared lock. getBounds
 * then rebuilds the rectangle from each stroke's bounds padded by half its width and clamps it to
 * the 0..1 range. The copy constructor and clone build a new list holding the same stroke objects.
 */
package com.garviria.lib.doodle.data;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.garviria.lib.doodle.protocol.ISketchModel;
import com.garviria.lib.doodle.protocol.ISketchStroke;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class SketchModel implements ISketchModel {
  private String id;
  private int width, height;
  private List<ISketchStroke> strokes;

  public SketchModel(String id, int width, int height) {
    this(id, width, height, Collections.emptyList());
  }

  /**
   * Copies the list, so the empty immutable list passed by the three-argument constructor becomes
   * a mutable one here.
   */
  public SketchModel(String id, int width, int height, List<ISketchStroke> strokes) {
    this.id = id;
    this.width = width;
    this.height = height;
    if (strokes != null) {
      this.strokes = new ArrayList<>(strokes);
    }
  }

  public SketchModel(ISketchModel sketchModel) {
    // A null source gives id "0", a 1440x1440 size and no strokes, marked dirty so the bounds are
    // computed on first request.
    if (sketchModel == null) {
      this.id = "0";
      this.width = 1440;
      this.height = 1440;
      strokes = new ArrayList<>();
      this.dirty = true;
    } else {
      this.id = sketchModel.getId();
      this.width = sketchModel.getWidth();
      this.height = sketchModel.getHeight();
      strokes = new ArrayList<>(sketchModel.getStrokes());
      // The source's bounds are copied and dirty is cleared, so this copy reuses them without
      // recomputing.
      bounds = new RectF(sketchModel.getBounds());
      this.dirty = false;
    }
  }

  @Override
  public RectF getBounds() {
    if (dirty) synchronized (lock) {
      bounds.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);
      float aspectRatio = ((float) getWidth()) / getHeight();
      for (ISketchStroke sketchStroke : strokes) {
        RectF bounds = sketchStroke.getBounds();
        // Padding is half the stroke width horizontally, and half the width times width/height
        // vertically. For example, a width of 0.02 on a 2000x1000 model pads 0.01 left and right
        // and 0.02 top and bottom.
        float offset = sketchStroke.getWidth() / 2;
        this.bounds.left = Math.min(this.bounds.left, bounds.left - offset);
        this.bounds.top = Math.min(this.bounds.top, bounds.top - offset * aspectRatio);
        this.bounds.right = Math.max(this.bounds.right, bounds.right + offset);
        this.bounds.bottom = Math.max(this.bounds.bottom, bounds.bottom + offset * aspectRatio);
      }
      // The union is clipped to the unit square on every edge.
      this.bounds.left = Math.max(this.bounds.left, 0);
      this.bounds.top = Math.max(this.bounds.top, 0);
      this.bounds.right = Math.min(this.bounds.right, 1);
      this.bounds.bottom = Math.min(this.bounds.bottom, 1);
      dirty = false;
    }
    return bounds;
  }

  @Override
  public void clearStrokes() {
    synchronized (lock) {
      strokes.clear();
      dirty = true;
    }
  }

  @Override
  public int getStrokeCount() {
    synchronized (lock) {
      return strokes.size();
    }
  }

  @Override
  public List<ISketchStroke> getStrokes() {
    synchronized (lock) {
      // Returns the internal list itself. Edits made through it do not set dirty, so the cached
      // bounds won't reflect them.
      return strokes;
    }
  }

  @Override
  public void setStrokes(List<ISketchStroke> sketchStroke) {
    synchronized (lock) {
      strokes.clear();
      if (sketchStroke != null) {
        strokes.addAll(sketchStroke);
      }
      dirty = true;
    }
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override public int getWidth() {
    return width;
  }

  @Override
  public void addStroke(ISketchStroke stroke) {
    synchronized (lock) {
      strokes.add(stroke);
      dirty = true;
    }
  }

  protected SketchModel(Parcel in) {
    this.id = in.readString();
    this.width = in.readInt();
    this.height = in.readInt();
    this.strokes = new ArrayList<>();
    // Elements are restored with ISketchStroke's class loader, in writeToParcel's order: id,
    // width, height, strokes, bounds. Setting dirty afterward makes the first getBounds call
    // recompute the restored bounds.
    in.readList(this.strokes, ISketchStroke.class.getClassLoader());
    float[] b = new float[4];
    in.readFloatArray(b);
    this.bounds.set(b[0], b[1], b[2], b[3]);
    dirty = true;
  }

  @Override public Boolean isEmpty() {
    return strokes == null || strokes.isEmpty();
  }

  @Override public ISketchModel clone() {
    return new SketchModel(this);
  }

  @Override public ISketchStroke getStroke(int position) {
    synchronized (lock) {
      return strokes.get(position);
    }
  }

  @Override public String toString() {
    return "SketchModel{" +
      ", width=" + width +
      ", height=" + height +
      ", strokes=" + "[" + strokes + "]" +
      '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeInt(this.width);
    dest.writeInt(this.height);
    dest.writeList(this.strokes);
    dest.writeFloatArray(new float[]{bounds.left, bounds.top, bounds.right, bounds.bottom});
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<SketchModel> CREATOR = new Parcelable.Creator<SketchModel>() {
    @Override
    public SketchModel createFromParcel(Parcel source) {
      return new SketchModel(source);
    }

    @Override
    public SketchModel[] newArray(int size) {
      return new SketchModel[size];
    }
  };

  /**
   * Declared after the constructors, but field initializers run before any constructor body, so
   * the Parcel constructor can call set on this rectangle.
   */
  private RectF bounds = new RectF();
  private boolean dirty = true;
  private final Object lock = new Object();
}
