package com.garviria.widget;

/**
 * Told when the menu of an {@link ElasticDragMenuLayout} starts to open or close.
 */
public interface ElasticMenuListener {

    void onExpandStart();

    /** dragAmount is the pull, in pixels, that opened the menu. */
    void onExpandProgress(float dragAmount);

    void onCollapseStart();
}
