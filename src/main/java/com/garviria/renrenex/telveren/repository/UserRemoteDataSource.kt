/*
 * Contract for remote user operations: fetching the current or a given user, following or
 * unfollowing, uploading an avatar and resending email verification, each as a Single or
 * Completable.
 */
package com.garviria.renrenex.telveren.repository

import com.garviria.renrenex.api.model.PicUser

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.MultipartBody

interface UserRemoteDataSource {

  fun fetchCurrentUser(): Single<PicUser>

  fun fetchUser(userId: String): Single<PicUser>

  fun setFollowing(userId: String, targetRelation: PicUser.Relation, source: String): Completable

  fun uploadAvatar(filePart: MultipartBody.Part): Single<PicUser>

  fun resendVerificationEmail(): Completable
}
