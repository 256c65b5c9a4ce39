/*
 * Unchecked exception carrying a message and cause for a failed in-app purchase status update.
 */
package com.garviria.renrenex.purchase.repository

class FailToUpdateIapStatusException(
        msg: String,
        cause: Throwable
) : RuntimeException(msg, cause)
