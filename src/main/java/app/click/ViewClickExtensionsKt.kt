/*
 * Replaces a view's click listener with a debounced one, 300 ms by default.
 */
package app.click

import android.view.View

fun View.setDebouncedOnClickListener(
    debounceInterval: Long = 300L,
    listener: (View) -> Unit
) = this.setOnClickListener(DebouncedClickListener(debounceInterval, listener))
