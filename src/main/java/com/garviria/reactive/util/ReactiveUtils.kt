package com.garviria.reactive.util

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

object ReactiveUtils {

    /** What a step returns when it only reports that it ran. */
    @JvmField
    val UNIT: Any = Unit

    /**
     * The last step of a result stream: the results reach their subscriber on the main thread.
     */
    @JvmField
    val defaultTransformer: ObservableTransformer<Any, Any> =
        ObservableTransformer { upstream -> upstream.observeOn(AndroidSchedulers.mainThread()) }
}
