/*
 * Implements the remote user calls over two Retrofit instances, with the verification resend on
 * the webhost one and profile and follow calls on the other. User fetches and avatar uploads
 * unwrap the user from the response envelope, and follow changes check the session and send an
 * analytics event before the network call.
 */
package com.garviria.renrenex.telveren.repository

import app.network2.AccountSetupApi
import app.network2.UserApi

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.api.exception.PicAuthException
import com.garviria.renrenex.api.model.PicUser
import com.garviria.renrenex.api.model.UserResponse

import session.PicUserSession

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.Retrofit

class UserRemoteDataSourceImpl(
  webhostRetrofit: Retrofit,
  retrofit: Retrofit,
  private val eventSender: AnalyticsEvents
) : UserRemoteDataSource {

  private val userApi = retrofit.create(UserApi::class.java)

  /**
   * Built from webhostRetrofit, unlike the other two APIs, so this request uses that instance's
   * base URL and configuration.
   */
  private val resendApi = webhostRetrofit.create(ResendVerificationApi::class.java)

  private val relationApi = retrofit.create(AccountSetupApi::class.java)

  /**
   * Field selection sent with every getUser call, so fetchUser and fetchCurrentUser return the
   * same set of fields.
   */
  private val userFields =
    "user,is_following,followed_users_count,followers_count," +
      "liked_collages_count,collages_count,is_blocked,website"

  override fun resendVerificationEmail(): Completable {
    return resendApi.resendVerificationEmail()
  }

  override fun uploadAvatar(filePart: MultipartBody.Part): Single<PicUser> {
    return userApi.updateProfile(filePart)
      .map(UploadedUserMapper)
  }

  override fun fetchUser(userId: String): Single<PicUser> {
    return userApi.getUser(userId, userFields)
      .map(UserMapper)
  }

  override fun fetchCurrentUser(): Single<PicUser> {
    // Reuses getUser with the literal id "me" instead of a separate endpoint.
    return userApi.getUser("me", userFields)
      .map(MeUserMapper)
  }

  override fun setFollowing(userId: String, targetRelation: PicUser.Relation, source: String): Completable {
    val session = PicUserSession.getInstance()
    // A logged-out caller gets an error Completable carrying PicAuthException(1) and no network
    // call, after a signup-outcome event.
    if (!session.isLoggedIn()) {
      eventSender.followSignupOutcome("now")
      return Completable.error(PicAuthException(1))
    }

    // Only UNFOLLOW and FOLLOWING are handled; any other relation yields an
    // IllegalArgumentException error with no analytics event.
    return when (targetRelation) {
      PicUser.Relation.UNFOLLOW -> {
        eventSender.unfollow(source)
        unfollowUser(userId)
      }
      PicUser.Relation.FOLLOWING -> {
        // This is the logged-in user's own id, sent as "n/a" when the session holds no user.
        val followeeId = session.currentUser?.id ?: "n/a"
        eventSender.follow(source, followeeId, "yes")
        followUser(userId)
      }
      else -> Completable.error(IllegalArgumentException("unsupported relation"))
    }
  }

  private fun unfollowUser(userId: String): Completable {
    return userApi.deleteFollowing(userId)
  }

  private fun followUser(userId: String): Completable {
    return userApi.addFollowing(userId)
  }

  /**
   * All three mappers just return response.user.
   */
  private object UserMapper : (UserResponse) -> PicUser {
    override fun invoke(response: UserResponse): PicUser {
      return response.user
    }
  }

  private object MeUserMapper : (UserResponse) -> PicUser {
    override fun invoke(response: UserResponse): PicUser {
      return response.user
    }
  }

  private object UploadedUserMapper : (UserResponse) -> PicUser {
    override fun invoke(response: UserResponse): PicUser {
      return response.user
    }
  }
}
