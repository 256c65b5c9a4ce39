package com.garviria.lib.doodle.protocol;

import android.graphics.PointF;
import android.os.Parcelable;

import java.util.List;

public interface IPathTuple extends Parcelable {
    /**
     * Points of this tuple in order, starting at index 0.
     */
    List<PointF> getPoints();

    PointF getPointAt(int i);

    PointF getEndPoint();

    /**
     * @return the number of points in this tuple
     */
    int getPointCount();
}
