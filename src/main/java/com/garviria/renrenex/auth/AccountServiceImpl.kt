package com.garviria.renrenex.auth

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.garviria.renrenex.activities.PicProfileActivity
import com.garviria.renrenex.telveren.repository.UserRemoteDataSource
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.recordException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import login.AuthHelper
import app.requests.ContextRequestHandler
import session.PicUserSession

/**
 * Implementation of [ContextRequestHandler] for account authentication.
 */
class AccountServiceImpl : ContextRequestHandler {

  private val authHelper = AuthHelper()

  /**
   * Title and label are both null whenever no user is logged in, even if the session still holds a
   * user.
   */
  override fun getTitle(): String? =
    if (isReady()) PicUserSession.getInstance().get()?.name else null

  override fun getLabel(): String? =
    if (isReady()) PicUserSession.getInstance().get()?.collageCount?.toString() else null

  /**
   * Go to user's profile page
   */
  override fun attach(context: Context) {
    // The profile screen receives the current session user.
    val intentToProfile = Intent(context, PicProfileActivity::class.java)
      .putExtra("user", PicUserSession.getInstance().get())

    context.startActivity(intentToProfile)
  }

  /**
   * Opens the account editing screen for a result.
   */
  override fun start(activity: FragmentActivity, requestCode: Int) {
    activity.startActivityForResult(
      Intent(activity, PicEditAccountActivity::class.java),
      requestCode
    )
  }

  /**
   * Whether a user is logged in.
   */
  override fun isReady(): Boolean =
    PicUserSession.getInstance().isLoggedIn()

  /**
   * Logs the user out.
   */
  override fun dismiss() {
    authHelper.logout()
  }

  /**
   * Refreshes the current user from the server and stores it in the session.
   */
  override fun reset() {
    // The fetch runs on the io scheduler, and the session is written on the main thread.
    ServiceLocator.getQualified(UserRemoteDataSource::class.java)
      .fetchCurrentUser()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ user ->
        PicUserSession.getInstance().set(user)
      }, { error -> recordException(error) })
  }

  /**
   * Unlike start, which opens the edit screen, this begins login and passes the caller's source
   * along.
   */
  override fun launch(activity: FragmentActivity, requestCode: Int, from: String) {
    authHelper.login(activity, requestCode, from)
  }
}
