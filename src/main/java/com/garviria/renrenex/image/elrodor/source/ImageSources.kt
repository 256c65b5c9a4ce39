package com.garviria.renrenex.image.elrodor.source

import android.content.Context
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.util.ServiceLocator
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import java.io.File

/**
 * Where background images come from, for code that reads them outside the image loader.
 */
object ImageSources {

    object DownloadedBackground {
        /**
         * The file:// path of an item of a downloaded background bundle; bundleUrl is the part
         * after the bundle scheme ("<name>.bundle/<item>"), under the background bundle folder.
         */
        fun getBundlePath(context: Context, bundleUrl: String): String {
            val fileStore = ServiceLocator.get(FileStore::class.java)
            val file = File(fileStore.getScopeDirectory(StorageScope.BundleBackground), bundleUrl)
            return UriScheme.FILE.buildUri(file.absolutePath)
        }
    }

    object StarterBackground {
        /** The source of the starter backgrounds that ship in the app's assets. */
        fun getImageSource(): ImageSource = ImageSource.forScheme(UriScheme.ASSETS)
    }
}
