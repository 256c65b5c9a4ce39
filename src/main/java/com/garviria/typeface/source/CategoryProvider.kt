/*
 * Supplies the list of font tags as a single asynchronous result.
 */
package com.garviria.typeface.source

import fonts.FontTag
import io.reactivex.Single

interface CategoryProvider {
    fun getCategories(): Single<List<FontTag>>
}
