/*
 * Checks the photo-effect data and filter building offline. Both repositories get a NetworkState
 * that always reports offline and loaders that throw, so what they return comes from the bundled
 * FilterPresets and OverlayPresets; their cache files go in the app's cache dir. setUp registers
 * the same two instances in Koin as EffectRepository and EffectStore, so code that resolves those
 * types gets them. stopKoin after each test lets the next setUp start a new context. The factory
 * tests inspect the GPUImageFilterGroup that ComboEffectFilterFactory returns: its order, its
 * reuse, removal of an adjustment and the refusal of out-of-range intensities.
 */
package com.garviria.renrenex.photoeffect

import android.app.Application
import androidx.lifecycle.MutableLiveData
import org.robolectric.RuntimeEnvironment
import app.effect.preset.EffectRepository
import app.effect.preset.EffectStore
import app.effect.preset.FilterPresets
import app.effect.preset.OverlayPresets
import com.garviria.renrenex.content.store.repository.SuspendingConfigLoader
import com.garviria.renrenex.content.store.repository.SuspendingStatusFetcher
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.photoeffect.data.FilterRepository
import com.garviria.renrenex.photoeffect.data.OverlayRepository
import com.garviria.renrenex.photoeffect.effect.ComboEffectFilterFactory
import com.garviria.renrenex.photoeffect.effect.FilterType
import com.garviria.renrenex.photoeffect.effect.GrainFilter
import com.garviria.renrenex.photoeffect.effect.PhotoEffectFilter
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment
import com.google.gson.Gson
import connectivity.NetworkState
import filters.LevelsFilter
import filters.VignetteFilter
import io.reactivex.Observable
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Photo effects: the bundled presets as the repositories give them offline, and the adjustments
 * the filter factory turns into a GPU filter chain.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhotoEffectTest {

    /**
     * All three views of the connection say offline, so no code path sees a network.
     */
    private val offline = object : NetworkState {
        override fun observeConnectivity(): Observable<Boolean> = Observable.just(false)
        override fun isConnected() = false
        override val connectivityLiveData = MutableLiveData(false)
    }

    private lateinit var filters: FilterRepository
    private lateinit var overlays: OverlayRepository

    @Before
    fun setUp() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // The arguments are the bundled presets, a config loader, the network state, a cache path
        // and Gson.
        filters = FilterRepository(
            FilterPresets(),
            object : SuspendingConfigLoader {
                // error() throws IllegalStateException, so any fetch attempt fails instead of
                // returning data.
                override suspend fun fetchConfigData() = error("offline")
            },
            offline, "$dir/filters.json", Gson()
        )
        overlays = OverlayRepository(
            OverlayPresets(),
            object : SuspendingStatusFetcher {
                override suspend fun fetchStatus() = error("offline")
            },
            offline, "$dir/overlays.json", Gson()
        )
        // Koin allows one global context; without stopKoin in tearDown, the next test's startKoin
        // would throw.
        startKoin {
            modules(module {
                single<EffectRepository> { filters }
                single<EffectStore> { overlays }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun offlineRepositoriesGiveTheBundledPresets() {
        // blockingGet waits on the calling thread for the Single's value.
        val lut = filters.getEffects().blockingGet()
        // 47 bundled filters, each a LUT adjustable from 0 to 100.
        assertEquals(47, lut.size)
        assertTrue(lut.all { it.filterType == FilterType.LUT && it.intensityRange == 0..100 })
        // A bundled preset counts as downloaded with no network.
        assertTrue(filters.isDownloaded("moody6"))

        val overlayList = overlays.getEffects().blockingGet()
        // 12 bundled overlays, with a grain one first.
        assertEquals(12, overlayList.size)
        val grain = overlayList.first()
        assertEquals("grain1", grain.id)
        assertEquals(FilterType.Grain, grain.filterType)
        // Grain has the narrower range 0..10 and starts at its maximum, 10.
        assertEquals(0..10, grain.intensityRange)
        assertEquals(10, grain.defaultIntensity)
        // A newly picked filter is applied at full strength.
        assertEquals(100, lut.first().minIntensity)
    }

    @Test
    fun adjustmentsBuildTheFilterChain() {
        val factory = ComboEffectFilterFactory(RuntimeEnvironment.getApplication())

        // Nothing applied: the chain is one pass-through filter.
        val empty = factory.getFilter() as GPUImageFilterGroup
        // The only filter is the plain GPUImageFilter base class.
        assertEquals(1, empty.filters.size)
        assertEquals(GPUImageFilter::class.java, empty.filters[0].javaClass)

        // Vignette at 40, brightness at -30, and a name that matches no adjustment.
        factory.applyEffects(
            listOf(
                ImageEffect(PhotoAdjustment.Vignette.id, 40),
                ImageEffect(PhotoAdjustment.Brightness.id, -30),
                ImageEffect("no-such-effect", 50),
            )
        )
        // The chain is marked dirty after applyEffects, before the next getFilter.
        assertTrue(factory.isFilterChainDirty())
        val chain = factory.getFilter() as GPUImageFilterGroup
        // Fixed order: brightness before vignette; the unknown name is skipped.
        assertEquals(listOf(LevelsFilter::class.java, VignetteFilter::class.java), chain.filters.map { it.javaClass })
        // The chain is kept until something changes.
        assertTrue(factory.getFilter() === chain)

        // An intensity of 0 takes the adjustment out again.
        factory.applyEffect(PhotoAdjustment.Vignette, 0)
        // Brightness is the only adjustment left, and it is carried by LevelsFilter.
        assertEquals(listOf(LevelsFilter::class.java), (factory.getFilter() as GPUImageFilterGroup).filters.map { it.javaClass })
    }

    @Test
    fun theOverlayGoesOnTopOfTheFilter() {
        val factory = ComboEffectFilterFactory(RuntimeEnvironment.getApplication())
        // Takes the first overlay of type Grain from the bundled list.
        val grain = overlays.getEffects().blockingGet().first { it.filterType == FilterType.Grain }
        // The overlay is applied before the filter, yet the chain below puts the filter first, so
        // the order depends on type, not on call order.
        factory.applyEffect(grain, 5)
        factory.applyEffect(filters.getEffects().blockingGet().first(), 100)
        // The filter first, the overlay (grain, which loads its art like every overlay) last.
        assertEquals(
            listOf(PhotoEffectFilter::class.java, GrainFilter::class.java),
            (factory.getFilter() as GPUImageFilterGroup).filters.map { it.javaClass }
        )
    }

    @Test
    fun intensitiesOutsideAnAdjustmentsRangeAreRefused() {
        val factory = ComboEffectFilterFactory(RuntimeEnvironment.getApplication())
        // Highlights run 0..100, brightness -100..100.
        assertThrows(IllegalArgumentException::class.java) { factory.applyEffect(PhotoAdjustment.Highlights, -10) }
        // 101 is one over brightness's maximum.
        assertThrows(IllegalArgumentException::class.java) { factory.applyEffect(PhotoAdjustment.Brightness, 101) }
        // -100 is brightness's lower bound and is accepted, so the bounds are inclusive.
        factory.applyEffect(PhotoAdjustment.Brightness, -100)
    }
}
