package com.garviria.typeface.source

import android.app.Application
import android.graphics.Typeface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import connectivity.NetworkState
import fonts.Font
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTypeface
import java.io.File

/**
 * Fonts on the device: a downloaded bundle is found by its product id, and a font whose file is
 * missing draws with the machine's font of the same name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContextFontSourceTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val offline = object : NetworkState {
        override fun observeConnectivity(): Observable<Boolean> = Observable.just(false)
        override fun isConnected(): Boolean = false
        override val connectivityLiveData: LiveData<Boolean> = MutableLiveData(false)
    }

    private fun source(root: File) =
        ContextFontSource(RuntimeEnvironment.getApplication(), Schedulers.trampoline(), root, offline)

    private fun font(name: String, productId: String = "p_$name", url: String = "", vip: Boolean = false) =
        Font(productId, name, emptyList(), name, false, "", url, vip, emptyList())

    @Test
    fun aFontWhoseFileIsMissingIsTheMachinesFontOfThatName() {
        val typeface = source(folder.root)
            .loadFontTypeface(font("serif", url = "file:///nowhere/serif.ttf"))
            .blockingGet()
        assertEquals("serif", Shadow.extract<ShadowTypeface>(typeface).fontDescription.familyName)
        assertEquals(Typeface.NORMAL, typeface.style)
    }

    @Test
    fun aDownloadedBundleIsFoundByItsProductId() {
        val bundle = File(folder.root, "font_bundle_1").apply { mkdirs() }
        File(bundle, "info.json").writeText("{}")
        val fontFile = File(bundle, "Pretty.otf").apply { writeText("x") }
        val source = source(folder.root)

        assertTrue(source.isProductPurchased("font_bundle_1").blockingGet())
        assertEquals(fontFile.absolutePath, source.getProductPrice("font_bundle_1").blockingGet())
        assertFalse(source.isProductPurchased("font_bundle_2").blockingGet())
    }

    @Test
    fun subscriptionFontsAreUnlockedOnlyOnceDownloaded() {
        val source = source(folder.root)
        assertTrue(source.isFontUnlocked(font("free")).blockingGet())
        assertFalse(source.isFontUnlocked(font("vip", productId = "vip_bundle", vip = true)).blockingGet())
        File(folder.root, "vip_bundle").mkdirs()
        File(folder.root, "vip_bundle/vip.ttf").writeText("x")
        assertTrue(source.isFontUnlocked(font("vip", productId = "vip_bundle", vip = true)).blockingGet())
    }

    @Test
    fun onlyTrueTypeAndOpenTypeFilesAreFonts() {
        assertTrue(FontExtension.instance.isFileExtensionValid("/a/b/Font.TTF"))
        assertTrue(FontExtension.instance.isFileExtensionValid("font.otf"))
        assertFalse(FontExtension.instance.isFileExtensionValid("info.json"))
        assertFalse(FontExtension.instance.isFileExtensionValid("thumbnail"))
    }
}
