/*
 * Runtime exception carrying a message and cause, logged when subscription fee queries fail.
 */
package com.garviria.renrenex.purchase.iap.repository

class IAPError(msg: String, cause: Throwable) : RuntimeException(msg, cause)
