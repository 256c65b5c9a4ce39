/*
 * Downloads bundle 11's zip from a BackendServer started for the test and writes each entry under
 * hearts.bundle in the BundleRoot scope directory. It then loads that directory with BundleLoader
 * and checks the product id, title, item source URLs, item thumbnails and icon. AppHolder and
 * AppKoin are set up before FileManager is built, and tearDown stops Koin and then the server.
 */
package bundle

import android.app.Application
import com.garviria.util.android.AppHolder
import com.garviria.util.file.FileManager
import com.garviria.util.file.StorageScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import testsupport.AppKoin
import java.io.File
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * A sticker bundle's install zip from the back end's stand-in, unpacked as foo.bundle under the
 * bundle root, reads back through the app's BundleLoader.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BundleZipTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Started when the test instance is built, so it is already serving before the test runs;
     * tearDown stops it.
     */
    private val server = BackendServer.start()

    @After
    fun tearDown() {
        AppKoin.stop()
        server.stop()
    }

    @Test
    fun unpackedStoreZipLoadsAsAStickerBundle() {
        AppHolder.init(context)
        AppKoin.start(context)
        val files = FileManager(context)
        val dir = File(files.getScopeDirectory(StorageScope.BundleRoot), "hearts.bundle")
        ZipInputStream(URL(server.baseUrl() + "files/bundles/11.zip").openStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entry ->
                val out = File(dir, entry.name)
                // An entry name can hold subfolders, so the parent directories are made before the
                // file is opened.
                out.parentFile!!.mkdirs()
                // copyTo reads the ZipInputStream until the end of the current entry, so each file
                // gets only its own bytes.
                out.outputStream().use { zip.copyTo(it) }
            }
        }

        val bundle = BundleLoader(files).loadBundleDir(dir)

        assertEquals("com.garviria.renrenex.sticker.hearts", bundle.productId)
        assertEquals("Hearts", bundle.title)
        assertEquals(
            listOf("bundled:/hearts.bundle/sticker_heart.png", "bundled:/hearts.bundle/sticker_star.png"),
            bundle.items.map { it.sourceUrl() }
        )
        assertTrue(bundle.items.all { File(it.thumbnailUrl().removePrefix("file://")).isFile })
        assertTrue(bundle.thumbnailUrl.endsWith("hearts.bundle/icon.png"))
    }
}
