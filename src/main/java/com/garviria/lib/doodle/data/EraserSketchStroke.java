/*
 * Stroke used for erasing. It reports itself as closed and returns itself unchanged from
 * subStroke. It writes color, width, tuple list and the four bound edges to a Parcel, and the
 * private constructor reads them back in the same order.
 */
package com.garviria.lib.doodle.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.garviria.lib.doodle.protocol.ISketchStroke;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class EraserSketchStroke extends AbsSketchStroke {
  public EraserSketchStroke() {
  }

  /**
   * Unlike the base class, this leaves the stored fields as they are.
   */
  @Override
  public ISketchStroke subStroke(int erasePosition) {
    return this;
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

  private EraserSketchStroke(Parcel in) {
    this.color = in.readInt();
    this.width = in.readFloat();
    this.pathTuples = new ArrayList<>();
    // Tuples are read with PointPathTuple's class loader, so the list is expected to hold that
    // type.
    in.readList(this.pathTuples, PointPathTuple.class.getClassLoader());
    float[] b = new float[4];
    in.readFloatArray(b);
    this.bounds.set(b[0], b[1], b[2], b[3]);
  }

  public static final Parcelable.Creator<EraserSketchStroke> CREATOR = new Parcelable.Creator<EraserSketchStroke>() {
    @Override
    public EraserSketchStroke createFromParcel(Parcel source) {
      return new EraserSketchStroke(source);
    }

    @Override
    public EraserSketchStroke[] newArray(int size) {
      return new EraserSketchStroke[size];
    }
  };

  @Override
  public boolean isClosed() {
    return true;
  }
}
