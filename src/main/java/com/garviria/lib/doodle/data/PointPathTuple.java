/*
 * Holds the ordered points of one piece of a stroke path. It offers indexed access and the last
 * point as the end point, and it writes only the point list to a Parcel.
 */
package com.garviria.lib.doodle.data;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.garviria.lib.doodle.protocol.IPathTuple;

import java.util.ArrayList;
import java.util.List;

public class PointPathTuple implements IPathTuple {
  private List<PointF> points;

  public PointPathTuple() {
    points = new ArrayList<>();
  }

  public PointPathTuple(float x, float y) {
    points = new ArrayList<>();
    addPoint(x, y);
  }

  /**
   * Copies the given list, so later additions to the caller's list are not seen here. The PointF
   * objects themselves are shared.
   */
  public PointPathTuple(List<PointF> movePoints) {
    points = new ArrayList<>();
    points.clear();
    points.addAll(movePoints);
  }

  @Override
  public List<PointF> getPoints() {
    return points;
  }

  @Override
  public PointF getPointAt(int i) {
    return points.get(i);
  }

  @Override
  public PointF getEndPoint() {
    // With no points, index -1 is requested and the list throws.
    return points.get(getPointCount()-1);
  }

  @Override
  public int getPointCount() {
    return points.size();
  }

  public void addPoint(float x, float y) {
    points.add(new PointF(x, y));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    return "PointPathTuple[" + points + "]";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(this.points);
  }

  private PointPathTuple(Parcel in) {
    this.points = new ArrayList<>();
    // PointF entries are read back with PointF's class loader, matching the writeList call on the
    // write side.
    in.readList(this.points, PointF.class.getClassLoader());
  }

  public static final Parcelable.Creator<PointPathTuple> CREATOR = new Parcelable.Creator<PointPathTuple>() {
    @Override
    public PointPathTuple createFromParcel(Parcel source) {
      return new PointPathTuple(source);
    }

    @Override
    public PointPathTuple[] newArray(int size) {
      return new PointPathTuple[size];
    }
  };
}
