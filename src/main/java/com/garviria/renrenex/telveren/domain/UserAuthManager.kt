/*
 * Tracks whether the current user is signed in and email-verified, plus a server-maintenance flag
 * and a loading flag, and exposes each as a read-only observable. On construction it combines the
 * authorizer and connectivity streams: when both report true it fetches the user, and otherwise it
 * publishes Unauthorized. The automatic fetch and refreshUser share one disposable container that
 * is cleared before each request, so a newer fetch cancels one still in flight. Both send failures
 * through the same error handler.
 */
package com.garviria.renrenex.telveren.domain

import com.garviria.renrenex.api.model.PicUser
import com.garviria.renrenex.telveren.domain.LoginState.Authorized
import com.garviria.renrenex.telveren.domain.LoginState.EmailUnverified
import com.garviria.renrenex.telveren.domain.LoginState.Unauthorized
import com.garviria.renrenex.telveren.repository.UserRemoteDataSource
import com.garviria.renrenex.util.model.Authorizer
import com.garviria.util.config.ExceptionConsts.CBServerMaintenanceException
import com.garviria.util.config.ExceptionConsts.CBUnauthorizedException
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.RxUtils
import com.garviria.util.rxutil.subscribeIoSingle
import connectivity.NetworkState
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class UserAuthManager(
  private val userRepository: UserRemoteDataSource,
  pcAuthorizer: Authorizer,
  phoneStatusRepository: NetworkState
) {

  companion object {
    private val TAG = UserAuthManager::class.java.simpleName
  }

  // subjects
  private val maintenanceSubject = BehaviorSubject.createDefault(false)
  /**
   * Has no initial value, so subscribers see no login state until the first combined emission
   * arrives.
   */
  private val authStateSubject = BehaviorSubject.create<LoginState>()
  private val userSubject = BehaviorSubject.create<PicUser>()
  private val loadingSubject = BehaviorSubject.createDefault(false)

  // subscriptions
  private val subscriptions = CompositeDisposable()
  private val fetchDisposables = CompositeDisposable()
  private var refreshDisposable: Disposable = Disposables.empty()

  //observables
  val userObservable = userSubject.hide()
  val loadingObservable = loadingSubject.hide()
  val authStateObservable = authStateSubject.hide()
  /**
   * Repeated false writes from successful fetches and ordinary errors are collapsed here.
   */
  val maintenanceObservable = maintenanceSubject
    .hide()
    .distinctUntilChanged()

  init {
    RxUtils.combineToPair(
      pcAuthorizer.isAuthorizedObservable(),
      phoneStatusRepository.observeConnectivity()
    )
      .subscribe { (connected, isNoServerMaintenance) ->
        if (connected && isNoServerMaintenance) {
          fetchUser()
        } else {
          authStateSubject.onNext(Unauthorized)
        }
      }.addTo(subscriptions)
  }

  private fun fetchUser() {
    fetchDisposables.clear()
    userRepository.fetchCurrentUser()
      .subscribeIoSingle()
      .subscribe(
        {
          // A successful fetch clears any earlier maintenance flag before the user and the state
          // are published.
          maintenanceSubject.onNext(false)
          userSubject.onNext(it)
          if (it.isEmailVerified) {
            authStateSubject.onNext(Authorized)
          } else {
            authStateSubject.onNext(EmailUnverified)
          }
        },
        { error -> handleUserError(error) }
      ).addTo(fetchDisposables)
  }

  private fun handleUserError(error: Throwable) {
    // Every failure ends in Unauthorized; only the maintenance exception sets the flag to true,
    // and only unexpected errors are recorded.
    authStateSubject.onNext(Unauthorized)
    when (error) {
      is CBUnauthorizedException -> {
        maintenanceSubject.onNext(false)
        logDebugWithTag("User not logged in", TAG)
      }
      is CBServerMaintenanceException -> {
        maintenanceSubject.onNext(true)
        logDebugWithTag("Server maintenance", TAG)
      }
      else -> {
        maintenanceSubject.onNext(false)
        recordException(error)
      }
    }
  }

  /**
   * The subject starts at false, so the fallback only satisfies the nullable type.
   */
  fun getIsServerMaintenance() = maintenanceSubject.value ?: false

  /**
   * Unlike the automatic fetch, this drives loadingObservable and on success publishes only the
   * auth state, leaving the stored user and the maintenance flag unchanged. doFinally resets
   * loading even when a later fetch clears this one.
   */
  fun refreshUser() {
    fetchDisposables.clear()
    userRepository.fetchCurrentUser()
      .subscribeIoSingle()
      .doOnSubscribe { loadingSubject.onNext(true) }
      .doFinally { loadingSubject.onNext(false) }
      .subscribe(
        {
          if (it.isEmailVerified) {
            authStateSubject.onNext(Authorized)
          } else {
            authStateSubject.onNext(EmailUnverified)
          }
        },
        { error -> handleUserError(error) }
      ).addTo(fetchDisposables)
  }

  fun restartRefresh() {
    RxUtils.safeDispose(refreshDisposable)

    // Resends the verification email only when refreshDisposable reports disposed after
    // safeDispose; the result is ignored and errors are only recorded.
    if (refreshDisposable.isDisposed) {
      refreshDisposable = userRepository.resendVerificationEmail().subscribe({ }, { error -> recordException(error) })
    }
  }
}
