/*
 * Supplies font pairings as a Single and a Disposable subscription to their changes.
 */
package com.garviria.typeface.source

import fonts.PcFontPairing
import io.reactivex.Single
import io.reactivex.disposables.Disposable

interface BundleProvider {
    fun getFontBundles(): Single<List<PcFontPairing>>
    fun subscribeChanges(): Disposable
}
