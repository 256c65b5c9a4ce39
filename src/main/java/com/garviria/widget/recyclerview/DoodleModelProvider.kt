/*
 * Reports items of a RecyclerView as they become visible. On each scroll it looks up the view for
 * every position in itemMap and tests it against the RecyclerView's on-screen rect under the
 * chosen VisibilityRule. The first sighting of an item is published through shownEvents. Items
 * whose view is gone leave shownItems, so they report again on return. The listener is added only
 * for a LinearLayoutManager and removed by the lifecycle-bound dispose action.
 */
package com.garviria.widget.recyclerview

import android.graphics.Rect
import androidx.lifecycle.LiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garviria.util.rxutil.AutoDisposable

/**
 * Doodle model provider. It will dispatch item shown event while it's shown.
 *
 * @property recyclerView : recycler view.
 * @property itemMap : map of position and T.
 * @property itemShownRule : the rule to dispatch the shown event
 */
class DoodleModelProvider<T>(
    private val recyclerView: RecyclerView,
    private val itemMap: Map<Int, T>,
    private val itemShownRule: VisibilityRule,
    lifecycle: Lifecycle
) {

  enum class VisibilityRule {
    /**
     * Full visible
     */
    Full,

    /**
     * Half visible
     */
    Half,
  }

  private val autoDisposable = AutoDisposable(lifecycle)
  private val shownItems = mutableSetOf<T>()
  private val screenLocation = IntArray(2)
  private val visibleRect = Rect()

  private val mutableShownEvents = MutableLiveData<ItemShownEvent<T>>()

  /**
   * The shown event livedata. Observe this livedata to get the shown item.
   */
  val shownEvents: LiveData<ItemShownEvent<T>>
    get() = mutableShownEvents

  private val scrollListener = object : RecyclerView.OnScrollListener() {
    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
      checkVisibleItems()
    }
  }

  private val layoutManager = recyclerView.layoutManager as? LinearLayoutManager

  init {
    if (layoutManager != null) {
      autoDisposable.setOnDisposeAction {
        recyclerView.removeOnScrollListener(scrollListener)
      }
      recyclerView.addOnScrollListener(scrollListener)
    }

    // The rect is read after a post, once layout has sized the view; until then visibleRect is
    // empty and nothing counts as visible.
    recyclerView.post {
      recyclerView.getGlobalVisibleRect(visibleRect)
    }
  }

  private fun checkVisibleItems() {
    // without a LinearLayoutManager there is nothing to check.
    layoutManager ?: return

    // Counts map entries from 1 in iteration order, including ones without a view, so it is not
    // the adapter position.
    var shownRank = 1

    itemMap.forEach { (index, item) ->
      val targetView = layoutManager.findViewByPosition(index)
      when {
        targetView == null -> shownItems.remove(item)
        else -> {
          targetView.getLocationOnScreen(screenLocation)
          val yInsetTop = screenLocation[1]
          val measuredHeight = targetView.measuredHeight
          val yInsetBottom = yInsetTop + measuredHeight

          val measuredTopEnd: Int
          val measuredBottomStart: Int

          when (itemShownRule) {
            VisibilityRule.Half -> {
              measuredTopEnd = yInsetTop + (measuredHeight / 2)
              measuredBottomStart = yInsetTop + (measuredHeight / 2)
            }
            VisibilityRule.Full -> {
              measuredTopEnd = yInsetTop
              measuredBottomStart = yInsetBottom
            }
          }

          // Only the vertical span is tested. Under Half both edges are the midpoint, e.g. top 400
          // and height 200 test y 500. Under Full all of 400..600 must fit.
          val isVisible = visibleRect.contains(
              0,
              measuredTopEnd,
              0,
              measuredBottomStart
          )

          // add returns false for an item already recorded, so each item emits once per visible
          // stretch.
          if (isVisible && shownItems.add(item)) {
            mutableShownEvents.setValue(
                ItemShownEvent(
                    item,
                    true,
                    shownRank
                )
            )
          }
        }
      }

      shownRank++
    }
  }

}
