/*
 * Declares the operations for picking, applying and observing image effects for one image URL,
 * including starting, resetting and stopping.
 */
package com.garviria.renrenex.misaro.domain

import android.graphics.Bitmap
import app.alrovia.AlroViaOption
import io.reactivex.Observable
import io.reactivex.Single

interface AlroViaInteractor {
    fun reset()
    fun start(originalImageUrl: String)
    fun selectEffect(effectName: String)
    fun observeEffectName(): Observable<String>
    fun applyEffect(effectName: String, inputImage: Bitmap): Single<Bitmap>
    fun observeOptions(): Observable<List<AlroViaOption>>
    fun stop()
}
