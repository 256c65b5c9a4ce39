/*
 * Declares a parcelable stroke: an indexed sequence of path tuples with a width, bounds and a
 * closed flag; setWidth returns an ISketchStroke instead of void.
 */
package com.garviria.lib.doodle.protocol;

import android.graphics.RectF;
import android.os.Parcelable;

import java.util.List;

public interface ISketchStroke extends Parcelable {
    boolean addPoint(IPathTuple p);

    List<IPathTuple> getPoints();

    float getWidth();

    IPathTuple getPoint(int index);

    ISketchStroke subStroke(int index);

    ISketchStroke setWidth(float width);

    int size();

    boolean isClosed();

    void insertPoint(IPathTuple startPathTuple); 

    int getLastIndex();

    RectF getBounds();
}
