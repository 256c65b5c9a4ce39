package com.garviria.util.config

import java.io.IOException

/**
 * Errors the app's back end answers with, by HTTP status. They are IOExceptions, so they can be
 * thrown from an OkHttp interceptor and reach the caller of the request.
 */
object ExceptionConsts {
    open class CBError(message: String? = null) : IOException(message)

    class CBInvalidRequestParamsException(message: String? = null) : CBError(message)

    class CBUnauthorizedException(message: String? = null) : CBError(message)

    class CBForbiddenException(message: String? = null) : CBError(message)

    class CBObjectNotFoundException(message: String? = null) : CBError(message)

    class CBNotAllowedException(message: String? = null) : CBError(message)

    class CBServerMaintenanceException(message: String? = null) : CBError(message)

    class CBNoNetworkException(message: String? = null) : CBError(message)

    class DrasaLorInitializationFailException(message: String?, cause: Throwable?) :
        RuntimeException(message, cause)
}
