/*
 * Adapts LoginHelper to the FacebookAccount interface, passing connection status, login start and
 * disconnect to one helper owned by each instance.
 */
package com.garviria.renrenex.auth

import androidx.fragment.app.FragmentActivity
import login.LoginHelper
import app.requests.FacebookAccount

class AccountAuthManager : FacebookAccount {

  private val loginHelper = LoginHelper()

  override val isConnected: Boolean
    get() = loginHelper.connected

  override fun start(activity: FragmentActivity, requestCode: Int, from: String) {
    loginHelper.login(activity, requestCode, from)
  }

  override fun disconnect() {
    loginHelper.disconnect()
  }

}
