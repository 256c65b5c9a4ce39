package com.garviria.util

/**
 * The URL of an original image when it is an asset of this device that the cloud backup must
 * upload: a local path or file/content/assets URL. Null for no URL and for images already on the
 * web (http or https), which need no upload.
 */
fun originalAssetUrl(url: String?): String? {
    if (url.isNullOrBlank()) return null
    val isRemote = url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true)
    return if (isRemote) null else url
}
