/*
 * Defines the contract every image loader fulfils and a registry that picks the loader for a URI
 * scheme. Callers get a source through forScheme, then ask it for the media type, the decoded
 * image or the original pixel size of a URL. The cancel method lets work for a request id be
 * dropped. The registry map is built once, on the first forScheme call, from objects held in the
 * global Koin container, so Koin must already be started by then.
 */
package com.garviria.renrenex.image.elrodor.source

import android.content.Context
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.googlephotos.db.GooglePhotosDatabase
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.util.model.Authorizer
import com.caverock.androidsvg.SVGParseException
import network.pcRetrofit
import org.koin.core.context.GlobalContext
import retrofit2.Retrofit
import java.io.FileNotFoundException
import java.io.IOException

interface ImageSource {

    // Maps each URI scheme to the source that loads it
    companion object SourceRegistry {

        /**
         * Lazy, so the Koin lookups run only on first use and only once; a single
         * NetworkImageSource instance serves both HTTP and HTTPS.
         */
        private val sources by lazy {
            val koin = GlobalContext.get()
            val context = koin.get<Context>()
            val networkSource = NetworkImageSource(context)
            val googlePhotoDao = koin.get<GooglePhotosDatabase>().getGooglePhotoDao()
            val authorizer = koin.get<Authorizer>()
            val pcRetrofit = koin.get<Retrofit>(pcRetrofit)
            hashMapOf<UriScheme, ImageSource>(
                UriScheme.HTTP to networkSource,
                UriScheme.HTTPS to networkSource,
                UriScheme.FILE to FileImageFactory(context),
                UriScheme.CONTENT to ContentImageFactory(context),
                UriScheme.ASSETS to AssetImageFactory(context),
                UriScheme.RESOURCE to ResourceImageSource(context),
                UriScheme.GOOGLE to GooglePhotosImageFactory(googlePhotoDao),
                UriScheme.COLOR to ColorImageFactory(),
                UriScheme.BUNDLE to BundleImageFactory(context),
                UriScheme.BUNDLED to BundledImageFactory(),
                UriScheme.USER_ASSETS to UserAssetImageFactory(authorizer),
                UriScheme.UNKNOWN to UnknownImageFactory(pcRetrofit)
            )
        }

        fun forScheme(scheme: UriScheme): ImageSource {
            // A scheme with no entry in the map throws IllegalArgumentException rather than
            // returning null.
            return requireNotNull(sources[scheme]) { "Unknown scheme: $scheme" }
        }
    }

    suspend fun getMediaContentType(url: String): MediaContentType?

    @Throws(SVGParseException::class, IOException::class)
    fun loadImage(requestId: String, url: String, size: DisplaySize): DataHolder<*>

    @Throws(FileNotFoundException::class, InterruptedException::class)
    fun getOriginalImageSize(url: String): CBSize

    /**
     * Does nothing by default; an implementation may override it to stop work started for
     * requestId.
     */
    fun cancel(requestId: String) {}
}
