/*
 * Exercises ContextFontSource on a temporary root folder, with a NetworkState that always reports
 * offline. It uses the trampoline scheduler, so Rx work runs on the calling thread and blockingGet
 * returns at once. One test goes through FontManager with an in-memory FontSource whose answer
 * changes between calls, showing that a failed lookup is not cached. Product folders are named by
 * product id and hold info.json, the font file, and extras such as a thumbnail folder.
 */
package com.garviria.typeface.source

import android.app.Application
import android.graphics.Typeface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import connectivity.NetworkState
import fonts.Font
import fonts.FontTag
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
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
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Fonts on the device: a font's bundle is downloaded into its product's folder and found there by
 * its product id, and a font whose file is missing draws with the machine's font of the same name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContextFontSourceTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Always offline, so any font this source yields must come from the folder, a file URL or the
     * system.
     */
    private val offline = object : NetworkState {
        override fun observeConnectivity(): Observable<Boolean> = Observable.just(false)
        override fun isConnected(): Boolean = false
        override val connectivityLiveData: LiveData<Boolean> = MutableLiveData(false)
    }

    private fun source(root: File) =
        ContextFontSource(RuntimeEnvironment.getApplication(), Schedulers.trampoline(), root, offline)

    /**
     * The product id defaults to p_ followed by the name, and an empty url means the font has no
     * download address.
     */
    private fun font(name: String, productId: String = "p_$name", url: String = "") =
        Font(productId, name, emptyList(), name, false, "", url, false, emptyList())

    @Test
    fun aFontWhoseFileIsMissingIsTheMachinesFontOfThatName() {
        val typeface = source(folder.root)
            .loadFontTypeface(font("serif", url = "file:///nowhere/serif.ttf"))
            .blockingGet()
        // ShadowTypeface records the requested family name. A family name of serif shows that the
        // missing file fell back to the system font of that name.
        assertEquals("serif", Shadow.extract<ShadowTypeface>(typeface).fontDescription.familyName)
        assertEquals(Typeface.NORMAL, typeface.style)
    }

    @Test
    fun aFontNoSourceCouldGiveIsAskedForAgainNextTime() {
        // server is null at first, so every source fails the first lookup with an IOException. It
        // is set afterwards to see whether FontManager asks again.
        var server: Font? = null
        val remote = object : FontSource {
            override fun onTagChanged(tagId: Long?) = Unit
            override fun getFontsByTag(tagId: Long) = getFonts()
            override fun getFontByIdOrName(fontId: String?, fontName: String?): Maybe<Font> =
                server?.let { Maybe.just(it) } ?: Maybe.error(IOException("offline"))
            override fun getFonts(): Observable<List<Font>> = Observable.just(listOfNotNull(server))
        }
        val tags = object : FontTagSource {
            override fun getFontTags(): Single<List<FontTag>> = Single.just(emptyList())
        }
        // The same object fills all three FontSource slots, so every lookup path sees the change
        // to server.
        val manager = FontManager(remote, remote, remote, tags, Schedulers.trampoline())

        manager.getFont("Hand").blockingGet()
        server = font("Hand", url = "https://x/hand.zip")
        assertEquals("https://x/hand.zip", manager.getFont("Hand").blockingGet().typefaceUrl)
    }

    @Test
    fun aDownloadedBundleIsFoundByItsProductId() {
        // A folder named after the product, holding info.json and an .otf file, counts as
        // purchased. For such a folder getProductPrice returns the font file's path.
        val bundle = File(folder.root, "font_bundle_1").apply { mkdirs() }
        File(bundle, "info.json").writeText("{}")
        val fontFile = File(bundle, "Pretty.otf").apply { writeText("x") }
        val source = source(folder.root)

        assertTrue(source.isProductPurchased("font_bundle_1").blockingGet())
        assertEquals(fontFile.absolutePath, source.getProductPrice("font_bundle_1").blockingGet())
        assertFalse(source.isProductPurchased("font_bundle_2").blockingGet())
    }

    @Test
    fun aFontIsDownloadedFromItsBundleZipIntoItsProductFolderOnce() {
        val zip = folder.newFile("hand.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            listOf("info.json", "Hand.ttf", "thumbnail/hand.png").forEach { out.putNextEntry(ZipEntry(it)); out.write(1) }
        }
        val source = source(folder.root)
        val hand = font("Hand", productId = "hand_bundle", url = zip.toURI().toString())

        // isFontUnlocked fetches the zip through its file URI and unpacks it into a folder named
        // after the product id, here hand_bundle.
        assertTrue(source.isFontUnlocked(hand).blockingGet())
        assertEquals(File(folder.root, "hand_bundle/Hand.ttf").absolutePath, source.getProductPrice("hand_bundle").blockingGet())
        assertTrue(File(folder.root, "hand_bundle/thumbnail/hand.png").isFile)
        // Once on the device, it is not fetched again.
        zip.delete()
        // With the zip deleted, a true result can only come from the unpacked folder.
        assertTrue(source.isFontUnlocked(hand).blockingGet())
    }

    @Test
    fun onlyTrueTypeAndOpenTypeFilesAreFonts() {
        // The extension check ignores case, as TTF matches, and a name with no extension is
        // rejected.
        assertTrue(FontExtension.instance.isFileExtensionValid("/a/b/Font.TTF"))
        assertTrue(FontExtension.instance.isFileExtensionValid("font.otf"))
        assertFalse(FontExtension.instance.isFileExtensionValid("info.json"))
        assertFalse(FontExtension.instance.isFileExtensionValid("thumbnail"))
    }
}
