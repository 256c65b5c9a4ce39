/*
 * RecyclerView that asks for more data when the user scrolls near the end of the list. Both
 * constructors install a scroll listener that, on every scroll, checks how many items remain after
 * the last visible one. It calls onLoadMore at most once per item count, and is ready again once
 * the adapter's count changes.
 */
package com.garviria.renrenex.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PagedRecyclerView : RecyclerView {

    /**
     * Callback for fetching the next page; by default it does nothing.
     */
    var onLoadMore: () -> Unit = NoOpFunction0
    private var isLoadingMore = false
    private var lastItemCount = 0

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setupScrollListener()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupScrollListener()
    }

    fun setupScrollListener() {
        val myScrollListener = object : OnScrollListener() {

            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.getLayoutManager()
                val pastVisiblesItems = layoutManager!!.childCount
                val totalItemCount = layoutManager!!.getItemCount()
                // Requires a GridLayoutManager to be set; a null manager or another type throws
                // here. Example: 50 items with last visible position 42 leave 8, which is within
                // the threshold of 10.
                val remainingItemCount = totalItemCount - (layoutManager as GridLayoutManager).findLastVisibleItemPosition()
                val isListEnd = remainingItemCount <= 10 ||
                        (remainingItemCount == 0 && totalItemCount > pastVisiblesItems)
                // A changed item count means the previous request has delivered, so another
                // request may be made; while the count stays the same, at most one request is
                // sent.
                if (totalItemCount != lastItemCount) {
                    lastItemCount = totalItemCount
                    isLoadingMore = false
                }
                if (isListEnd && !isLoadingMore) {
                    // End has been reached
                    isLoadingMore = true
                    onLoadMore.invoke()
                }
            }
        }
        setOnScrollListener(myScrollListener)
    }

}
