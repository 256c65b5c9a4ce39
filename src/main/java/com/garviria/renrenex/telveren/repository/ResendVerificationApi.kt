/*
 * Retrofit endpoint asking the server to resend the account's email verification, completing
 * without a response body.
 */
package com.garviria.renrenex.telveren.repository

import io.reactivex.Completable

import retrofit2.http.GET

interface ResendVerificationApi {

  @GET("account/resend_user_email_verification")
  fun resendVerificationEmail(): Completable
}
