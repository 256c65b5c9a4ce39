/*
 * Exception for a missing app; @JvmOverloads also gives Java callers a no-argument constructor.
 */
package com.garviria.renrenex.common.exception

class AppNotInstalledException @JvmOverloads
constructor(appName: String? = null): Exception()
