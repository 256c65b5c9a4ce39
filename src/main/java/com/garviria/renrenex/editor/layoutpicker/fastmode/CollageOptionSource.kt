/*
 * Declares a source of layout options that returns them once as a Single or as a continuing
 * Observable, both given a ColorPaletteSource and a lifecycle Completable.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import app.scrap.LayoutType

interface CollageOptionSource {
    /**
     * Defaults to the eventName of optionLocalizer, so implementers only supply that property.
     */
    val name: String
        get() = optionLocalizer.eventName
    fun getCollageOptions(generationContext: ColorPaletteSource, lifecycle: Completable): Single<List<LayoutOption>>
    fun observeCollageOptions(generationContext: ColorPaletteSource, lifecycle: Completable): Observable<List<LayoutOption>>
    val optionLocalizer: LayoutType
}
