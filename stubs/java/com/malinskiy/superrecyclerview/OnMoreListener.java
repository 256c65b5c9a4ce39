// Stand-in for com.malinskiy:superrecyclerview (1.1.4 is typed on the support library): the
// callback SuperRecyclerView calls when the list is scrolled near its end.
package com.malinskiy.superrecyclerview;

public interface OnMoreListener {
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
