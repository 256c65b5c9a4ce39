/*
 * Defines a drawing stroke that keeps BaseStroke's color and open-path behavior and adds
 * parceling. It writes the color, the width, the polyline list and then the bounds as a four-float
 * array, and the private constructor reads them back in that same order.
 */
package com.garviria.renrenex.doodle.data;

import android.os.Parcel;

import java.util.ArrayList;

public class PenStroke extends BaseStroke {
  public PenStroke() {
    super();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(color);
    out.writeFloat(width);
    out.writeList(pathTuples);
    out.writeFloatArray(new float[]{bounds.left, bounds.top, bounds.right, bounds.bottom});
  }

  private PenStroke(Parcel in) {
    color = in.readInt();
    width = in.readFloat();
    pathTuples = new ArrayList<>();
    // The list is read with PointPathTuple's class loader, so PointPathTuple elements can be
    // resolved when the list is rebuilt.
    in.readList(pathTuples, PointPathTuple.class.getClassLoader());

    final float[] bounds = new float[4];
    in.readFloatArray(bounds);
    this.bounds.set(bounds[0], bounds[1], bounds[2], bounds[3]);
  }

  public static final Creator<PenStroke> CREATOR = new Creator<PenStroke>() {
    @Override
    public PenStroke createFromParcel(Parcel source) {
      return new PenStroke(source);
    }

    @Override
    public PenStroke[] newArray(int size) {
      return new PenStroke[size];
    }
  };
}
