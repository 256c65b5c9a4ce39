/*
 * An Observer whose onChanged ignores every value it receives.
 */
package com.garviria.util.android.livedata

import androidx.lifecycle.Observer

internal class NoOpObserver<T> : Observer<T> {

    override fun onChanged(t: T) { /* no op */ }
}
