package com.garviria.util.android

import android.net.Uri
import android.provider.MediaStore

internal object UriProviderImpl : AppHolder.UriProvider {
    /**
     * The files table of the shared external storage: images and videos, told apart by media_type.
     */
    override fun getUri(): Uri = MediaStore.Files.getContentUri("external")
}
