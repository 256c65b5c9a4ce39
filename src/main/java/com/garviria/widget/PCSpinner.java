/*
 * Spinner that calls an optional listener on every click, before the superclass handles the click
 * and shows its choices.
 */
package com.garviria.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that notifies a {@link SpinnerEventsListener} when it is clicked open.
 */
public class PCSpinner extends AppCompatSpinner {

    private SpinnerEventsListener listener;

    public PCSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PCSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // The listener runs before super.performClick, so it fires before the popup is shown; with
        // no listener set, the click goes through unchanged.
        if (listener != null) {
            listener.onSpinnerOpen();
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(SpinnerEventsListener listener){
        this.listener = listener;
    }

    public interface SpinnerEventsListener {
        void onSpinnerOpen();
    }

}
