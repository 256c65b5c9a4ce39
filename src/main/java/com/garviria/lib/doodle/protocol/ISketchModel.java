/*
 * Declares a parcelable sketch made of an ordered list of strokes, with an id, a width and height,
 * bounds, cloning, emptiness and indexed stroke access.
 */
package com.garviria.lib.doodle.protocol;

import android.graphics.RectF;
import android.os.Parcelable;

import java.util.List;

public interface ISketchModel extends Parcelable {
    String getId();

    void setStrokes(List<ISketchStroke> strokes);

    int getStrokeCount();

    List<ISketchStroke> getStrokes();

    void clearStrokes();

    int getHeight();

    int getWidth();

    void addStroke(ISketchStroke s);

    Boolean isEmpty();

    ISketchModel clone();

    RectF getBounds();

    ISketchStroke getStroke(int strokeIndex);
}
