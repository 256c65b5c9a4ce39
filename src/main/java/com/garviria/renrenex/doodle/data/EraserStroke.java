/*
 * Defines an eraser stroke that ignores color changes, reports itself as closed, and parcels its
 * color, width, polylines and bounds in that order. The private Parcel constructor reads the same
 * fields in the same order, so any change to one side must be matched on the other, or values
 * shift into the wrong fields.
 */
package com.garviria.renrenex.doodle.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.brush.Stroke;

import java.util.ArrayList;

public class EraserStroke extends BaseStroke {

  public EraserStroke() {
    super();
  }

  @Override
  public Stroke subPath(int color) {
    // An eraser keeps no color.
    return this;
  }

  @Override
  public boolean isClosed() {
    return true;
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
    // Bounds travel as a four-float array of left, top, right and bottom, matching the array the
    // constructor reads back.
    out.writeFloatArray(new float[] {bounds.left, bounds.top, bounds.right, bounds.bottom});

  }

  private EraserStroke(Parcel in) {
    color = in.readInt();
    width = in.readFloat();
    pathTuples = new ArrayList<>();
    // PointPathTuple's class loader lets the written polylines be resolved when the list is
    // rebuilt.
    in.readList(pathTuples, PointPathTuple.class.getClassLoader());
    final float[] bounds = new float[4];
    in.readFloatArray(bounds);
    this.bounds.set(bounds[0], bounds[1], bounds[2], bounds[3]);
  }

  public static final Parcelable.Creator<EraserStroke> CREATOR = new Parcelable.Creator<EraserStroke>() {
    @Override
    public EraserStroke createFromParcel(Parcel source) {
      return new EraserStroke(source);
    }

    @Override
    public EraserStroke[] newArray(int size) {
      return new EraserStroke[size];
    }
  };
}
