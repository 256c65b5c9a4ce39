/*
 * Unchecked exception for a failed bundle download, with optional message and cause.
 */
package com.garviria.renrenex.common.exception

class DownloadBundleFailException(message: String? = null, cause: Throwable? = null): RuntimeException(message, cause)
