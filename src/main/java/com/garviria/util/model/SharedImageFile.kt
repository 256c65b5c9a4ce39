/*
 * Holds an image file with its file URI and a FileProvider content URI built by create, and delete
 * clears them through a ContentResolver.
 */
package com.garviria.util.model

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

data class SharedImageFile(
    val file: File,
    val fileUri: Uri,
    val sharedUri: Uri
) {
    companion object Factory {
        /**
         * Create a shared image file from a file.
         */
        fun create(imageFile: File, context: Context): SharedImageFile {
            //  Use FileProvider to get a content URI
            val sharedUri = FileProvider.getUriForFile(context, context.packageName + ".file_provider", imageFile)
            val fileUri = Uri.fromFile(imageFile)

            return SharedImageFile(imageFile, fileUri, sharedUri)
        }
    }

    fun delete(resolver: ContentResolver): Boolean {
        // Uri.fromFile gives a file scheme, so this runs only for a content fileUri passed to the
        // constructor directly.
        if (fileUri.scheme == ContentResolver.SCHEME_CONTENT) resolver.delete(fileUri, null, null)
        resolver.delete(sharedUri, null, null)
        // True if the file was deleted now or was already gone.
        return file.delete() || !file.exists()
    }
}
