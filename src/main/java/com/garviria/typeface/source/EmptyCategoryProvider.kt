/*
 * Category provider that always emits an empty tag list immediately.
 */
package com.garviria.typeface.source

import fonts.FontTag
import io.reactivex.Single

class EmptyCategoryProvider : CategoryProvider {
    override fun getCategories() = Single.just(listOf<FontTag>())
}
