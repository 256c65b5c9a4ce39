/*
 * Declares asynchronous lookups of a product's price and purchase state and of a font's unlocked
 * state, plus two ways to load a font's Typeface.
 */
package com.garviria.typeface.source

import android.graphics.Typeface
import fonts.Font
import io.reactivex.Single

interface FontPurchaseManager {
    fun getProductPrice(productID: String): Single<String>
    fun isProductPurchased(productID: String): Single<Boolean>
    fun isFontUnlocked(font: Font): Single<Boolean>
    fun loadFontTypeface(font: Font): Single<Typeface>
    fun loadFontTypefaceCached(font: Font): Single<Typeface>
}
