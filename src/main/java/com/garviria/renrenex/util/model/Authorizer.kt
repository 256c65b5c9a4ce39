package com.garviria.renrenex.util.model

import io.reactivex.Observable

/**
 * The signed-in user of the app's back end (PicUserSession). The credentials that requests carry
 * are the user's id.
 */
interface Authorizer {
    /**
     * Null when nobody is signed in.
     */
    val userId: String?

    /**
     * Null when nobody is signed in.
     */
    fun getCredentials(): String?

    fun isLoggedIn(): Boolean

    /**
     * Emits whether a user is signed in, and again on every change.
     */
    fun isAuthorizedObservable(): Observable<Boolean>

    /**
     * An authorization failure reported by the back end, with its error code.
     */
    open class AuthorizerException(val errorCode: Int) :
        Exception("authorization failed, error code $errorCode")
}
