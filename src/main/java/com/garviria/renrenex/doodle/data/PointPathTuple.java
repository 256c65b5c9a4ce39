/*
 * Stores an ordered list of PointF points that forms one polyline, built point by point or copied
 * from a list, and parcels only that list. getOrigin and getPointAt index straight into the list,
 * so they throw on an empty tuple or an out-of-range position.
 */
package com.garviria.renrenex.doodle.data;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import app.brush.Polyline;

import java.util.ArrayList;
import java.util.List;

public class PointPathTuple implements Polyline {

  private List<PointF> points = new ArrayList<>();

  public PointPathTuple() {
  }

  public PointPathTuple(float x, float y) {
    addPoint(x, y);
  }

  /**
   * Copies the element references into its own list, so later changes to the caller's list do not
   * affect this tuple, though the PointF objects themselves are shared.
   */
  public PointPathTuple(List<PointF> points) {
    this.points.clear();
    this.points.addAll(points);
  }

  @Override
  public List<PointF> getPoints() {
    return points;
  }

  public void addPoint(float x, float y) {
    points.add(new PointF(x, y));
  }

  @Override
  public PointF getOrigin() {
    return points.get(0);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public int getPointCount() {
    return points.size();
  }

  @Override
  public PointF getPointAt(int position) {
    return points.get(position);
  }

  @Override
  public String toString() {
    return "PointPathTuple[" + points + ']';
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeList(points);
  }

  private PointPathTuple(Parcel in) {
    // Reads into the list the field initializer already created, so the restored tuple holds
    // exactly the written points.
    in.readList(points, PointF.class.getClassLoader());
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
