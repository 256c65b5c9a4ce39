package com.garviria.util.android

import android.net.Uri
import android.provider.MediaStore

internal object UriProviderImpl : AppHolder.UriProvider {
    /**
     * The images table of the shared external storage.
     */
    override fun getUri(): Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
}
