/*
 * Drives MisaRoViewModel with fakes that log into shared lists. The interactor and the view
 * model's callbacks append to `calls`, the ImageEditor proxy records each bitmap passed to
 * applyBitmap in `shownBitmaps`, and the load-state callback fills `loading`. The network fake
 * reads `online` on every call, so flipping the flag between clicks changes what the next click
 * does. The single test clicks options in turn and checks the newest entry after each.
 */
package com.garviria.renrenex.photoeffect

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import app.alrovia.AlroViaOption
import app.alrovia.VipStatus
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.misaro.domain.AlroViaInteractor
import com.garviria.renrenex.photoeffect.domain.EffectLoadState
import com.garviria.renrenex.photoeffect.domain.MisaRoViewModel
import connectivity.NetworkState
import crop.ImageEditor
import debug.logging.DebugEventLogger
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.lang.reflect.Proxy

/**
 * The photo effect editor's magic (AI style) panel: which option does what.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MisaRoViewModelTest {

    /**
     * Set as the preview when the panel is built; the "Original" option is expected to show it
     * again.
     */
    private val source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
    /**
     * Returned by every applyEffect, so seeing it in shownBitmaps means a styling ran.
     */
    private val styled = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
    private val calls = mutableListOf<String>()
    private val shownBitmaps = mutableListOf<Bitmap>()
    /**
     * A mutable field, so each NetworkState call sees its current value.
     */
    private var online = true

    private val interactor = object : AlroViaInteractor {
        override fun reset() { calls += "reset" }
        override fun start(originalImageUrl: String) { calls += "start" }
        override fun selectEffect(effectName: String) {}
        override fun observeEffectName(): Observable<String> = Observable.never()
        override fun applyEffect(effectName: String, inputImage: Bitmap): Single<Bitmap> {
            calls += "apply $effectName"
            return Single.just(styled)
        }
        override fun observeOptions(): Observable<List<AlroViaOption>> = Observable.never()
        override fun stop() {}
    }

    private val network = object : NetworkState {
        // just() captures `online` at the moment observeConnectivity is called, not when the value
        // is consumed.
        override fun observeConnectivity(): Observable<Boolean> = Observable.just(online)
        override fun isConnected() = online
        override val connectivityLiveData = MutableLiveData(true)
    }

    /**
     * A reflective proxy gives only applyBitmap and getFile any behaviour; every other method
     * returns null.
     */
    private val image = Proxy.newProxyInstance(
        ImageEditor::class.java.classLoader, arrayOf(ImageEditor::class.java)
    ) { _, method, args ->
        when (method.name) {
            "applyBitmap" -> shownBitmaps += args[0] as Bitmap
            "getFile" -> File("photo.jpg")
        }
        // This expression is the handler's return value: a File for getFile and null for all else.
        if (method.name == "getFile") File("photo.jpg") else null
    } as ImageEditor

    private val loading = mutableListOf<EffectLoadState>()
    /**
     * The three lambdas take the load state, the no-network event and the VIP event. The VIP
     * event's argument is logged after "vip", and the test expects it to be the option id.
     */
    private val panel = MisaRoViewModel(
        network, interactor, image, AnalyticsEvents(DebugEventLogger()),
        { loading += it }, { calls += "no network" }, { calls += "vip $it" }
    ).apply { setPreviewBitmap(source) }

    /**
     * Uses the id for both of the first two fields, and the option is not VIP unless a status is
     * given.
     */
    private fun option(id: String, vip: VipStatus = VipStatus.Hide) = AlroViaOption(id, id, false, vip, "")

    @Test
    fun optionsDecideBetweenOriginalPurchaseNetworkAndStyling() {
        // "Original" resets the interactor and shows the untouched source, with no apply call.
        panel.onOptionClicked(option("Original"))
        assertEquals(listOf("reset"), calls)
        assertEquals(listOf(source), shownBitmaps)

        // A VIP option before purchase goes to the purchase callback instead of being styled.
        panel.onOptionClicked(option("watercolor", VipStatus.VipBeforePurchase))
        assertEquals("vip watercolor", calls.last())

        online = false
        panel.onOptionClicked(option("sketch"))
        assertEquals("no network", calls.last())

        online = true
        panel.onOptionClicked(option("sketch"))
        // Runs the tasks posted to the main thread, so the styled bitmap reaches applyBitmap
        // before the checks.
        ShadowLooper.idleMainLooper()
        assertEquals("apply sketch", calls.last())
        assertEquals(styled, shownBitmaps.last())
        // One styling shows a loading state and then clears it.
        assertEquals(listOf(EffectLoadState.AlroViaLoading, EffectLoadState.None), loading)
        // The earlier VIP click never reached applyEffect.
        assertTrue(calls.none { it == "apply watercolor" })
    }
}
