/*
 * Plain drawing stroke that keeps the base class behavior and adds Parcelable support. The write
 * and read sides must keep the same order: color, width, tuple list, then four bound values.
 */
package com.garviria.lib.doodle.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class PenSketchStroke extends AbsSketchStroke {
  public PenSketchStroke() {
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.color);
    dest.writeFloat(this.width);
    dest.writeList(this.pathTuples);
    dest.writeFloatArray(new float[]{bounds.left, bounds.top, bounds.right, bounds.bottom});
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private PenSketchStroke(Parcel in) {
    this.color = in.readInt();
    this.width = in.readFloat();
    this.pathTuples = new ArrayList<>();
    in.readList(this.pathTuples, PointPathTuple.class.getClassLoader());
    float[] b = new float[4];
    in.readFloatArray(b);
    // Replaces the base class's inverted starting bounds with the saved ones, so later
    // expandBounds calls grow from the restored rectangle.
    this.bounds.set(b[0], b[1], b[2], b[3]);
  }

  public static final Parcelable.Creator<PenSketchStroke> CREATOR = new Parcelable.Creator<PenSketchStroke>() {
    @Override
    public PenSketchStroke createFromParcel(Parcel source) {
      return new PenSketchStroke(source);
    }

    @Override
    public PenSketchStroke[] newArray(int size) {
      return new PenSketchStroke[size];
    }
  };
}
