// Stand-in for com.malinskiy:superrecyclerview (1.1.4 is typed on the support library, not
// AndroidX): a RecyclerView in a frame with a "more" progress bar at the bottom, asking its
// OnMoreListener for more items when the last visible item comes within `max` items of the end.
package com.malinskiy.superrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SuperRecyclerView extends FrameLayout {
    private final RecyclerView recycler;
    private final ProgressBar moreProgress;
    private OnMoreListener onMoreListener;
    private int itemsLeftToLoadMore = 10;
    private boolean loadingMore;
    private boolean canLoadMore = true;

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The library's own XML attributes, such as its empty view and layout ids, are not read: attrs
     * only reaches FrameLayout, and no empty view or pull-to-refresh layout is built.
     */
    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        recycler = new RecyclerView(context);
        recycler.setClipToPadding(false);
        addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(View.GONE);
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                checkMore();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recycler;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recycler.setLayoutManager(manager);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recycler.setAdapter(adapter);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return recycler.getAdapter();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recycler.addItemDecoration(decoration);
    }

    public void setupMoreListener(OnMoreListener listener, int max) {
        onMoreListener = listener;
        itemsLeftToLoadMore = max;
    }

    public void setOnMoreListener(OnMoreListener listener) {
        onMoreListener = listener;
    }

    public void removeMoreListener() {
        onMoreListener = null;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void hideMoreProgress() {
        loadingMore = false;
        moreProgress.setVisibility(View.GONE);
    }

    public void showMoreProgress() {
        moreProgress.setVisibility(View.VISIBLE);
    }

    /** Drops the adapter, so the list holds no items or views. */
    public void clear() {
        recycler.setAdapter(null);
    }

    private void checkMore() {
        RecyclerView.LayoutManager manager = recycler.getLayoutManager();
        if (onMoreListener == null || loadingMore || !canLoadMore || manager == null) {
            return;
        }
        int last = lastVisiblePosition(manager);
        int total = manager.getItemCount();
        if (last >= 0 && total - last <= itemsLeftToLoadMore) {
            loadingMore = true;
            showMoreProgress();
            onMoreListener.onMoreAsked(total, itemsLeftToLoadMore, last);
        }
    }

    private static int lastVisiblePosition(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) { // GridLayoutManager too
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int p : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
            return last;
        }
        // Any other layout manager gives -1, so more is never asked for, whereas the library
        // throws for an unsupported LayoutManager.
        return -1;
    }
}
