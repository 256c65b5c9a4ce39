// Stand-in for CenterSnapRecyclerView's SnappingRecyclerView (only on JitPack): a RecyclerView
// that snaps the item nearest its centre to the centre and tells a Listener which item that is.
package com.dant.centersnapreyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Attaches a LinearSnapHelper so that scrolling comes to rest with one item centred, and reports
 * to the Listener. A scroll step that moves the snap view to another adapter position calls
 * onCenterChange, then onPositionChange with false; the first such step reports NO_POSITION as its
 * from value. Going idle reports the state, then onPositionChange with true.
 */
public class SnappingRecyclerView extends RecyclerView {

    public interface Listener {
        /** The centre item; snapped is true once the list has come to rest on it. */
        void onPositionChange(int position, boolean snapped);

        void onScrollStateChange(int state);

        /** While scrolling, the centre moved from one item to another. */
        void onCenterChange(int fromPosition, int toPosition);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private Listener listener;
    private int centerPosition = NO_POSITION;

    public SnappingRecyclerView(Context context) {
        this(context, null);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int state) {
                if (listener == null) return;
                listener.onScrollStateChange(state);
                if (state == SCROLL_STATE_IDLE) {
                    int position = findCenterPosition();
                    if (position != NO_POSITION) {
                        centerPosition = position;
                        listener.onPositionChange(position, true);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                int position = findCenterPosition();
                if (position != NO_POSITION && position != centerPosition) {
                    int from = centerPosition;
                    centerPosition = position;
                    if (listener != null) {
                        listener.onCenterChange(from, position);
                        listener.onPositionChange(position, false);
                    }
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private int findCenterPosition() {
        LayoutManager manager = getLayoutManager();
        if (manager == null) return NO_POSITION;
        View center = snapHelper.findSnapView(manager);
        return center == null ? NO_POSITION : getChildAdapterPosition(center);
    }
}
