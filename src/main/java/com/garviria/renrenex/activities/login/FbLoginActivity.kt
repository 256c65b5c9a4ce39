/*
 * The callback is registered with the LoginManager before sign-in starts. The Facebook login
 * screen reports back through onActivityResult into the CallbackManager, which calls that
 * callback. Each outcome sets a result and finishes the activity.
 */
package com.garviria.renrenex.activities.login

import android.content.Intent
import android.os.Bundle
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.garviria.renrenex.activities.BaseActivity
import com.garviria.util.debug.logWarning

/**
 * Signs in to Facebook for sharing and finishes with RESULT_OK once signed in; a cancelled or
 * failed sign-in finishes with RESULT_CANCELED.
 */
class FbLoginActivity : BaseActivity() {

    /**
     * Created along with the activity, so a recreated activity gets a new manager, which onCreate
     * registers again.
     */
    private val callbackManager = CallbackManager.Factory.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) = finishWith(RESULT_OK)

            override fun onCancel() = finishWith(RESULT_CANCELED)

            override fun onError(error: FacebookException) {
                logWarning("Facebook sign-in failed: ${error.message}")
                finishWith(RESULT_CANCELED)
            }
        })
        // On recreation the sign-in started before is still running; its result arrives in
        // onActivityResult.
        if (savedInstanceState == null) {
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile"))
        }
    }

    private fun finishWith(resultCode: Int) {
        setResult(resultCode)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarding here is what delivers the sign-in outcome to the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Unregistering keeps the shared LoginManager from holding this finished activity's
        // callback.
        LoginManager.getInstance().unregisterCallback(callbackManager)
        super.onDestroy()
    }
}
