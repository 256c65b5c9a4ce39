package com.garviria.quickaction.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * The root of a quick action popup: hands every key event to its listener (the popup closes on
 * Back) before the usual dispatch.
 */
public class CustomRelativeLayout extends RelativeLayout {

    public interface DispatchKeyEventListener {
        void onDispatchKeyEvent(KeyEvent keyEvent);
    }

    private DispatchKeyEventListener dispatchKeyEventListener;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDispatchKeyEventListener(DispatchKeyEventListener listener) {
        this.dispatchKeyEventListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dispatchKeyEventListener != null) {
            dispatchKeyEventListener.onDispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
