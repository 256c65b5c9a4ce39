/*
 * Runs Google sign-in that asks for the user's email and the Photos library scope, then reports
 * the outcome to whoever started this activity. onCreate launches the sign-in intent under
 * REQUEST_LOGIN, and onActivityResult turns the returned code into RESULT_OK or RESULT_CANCELED
 * and finishes. The activity shows no UI of its own, and its disposables are cleared when it is
 * destroyed.
 */
package com.garviria.renrenex.googlephotos

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import io.reactivex.disposables.CompositeDisposable

class GooglePhotosLoginActivity : AppCompatActivity() {
    private val disposables: CompositeDisposable = CompositeDisposable()

    companion object {
        // Matches the sign-in result in onActivityResult so results for other request codes are
        // ignored.
        private const val REQUEST_LOGIN = 123
    }

    private fun returnCancelled() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun returnSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun createSignInClient(): GoogleSignInClient {
        return GoogleSignIn.getClient(
            this,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope("https://www.googleapis.com/auth/photoslibrary"))
                .build()
        )
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOGIN) {
            when (resultCode) {
                // Any code other than RESULT_OK, such as the user backing out, is passed on as
                // cancelled.
                Activity.RESULT_OK -> returnSuccess()
                else -> returnCancelled()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the sign-in screen is already running and delivers its result to the new
        // instance, so launching again would show a second prompt.
        if (savedInstanceState == null) {
            startActivityForResult(createSignInClient().signInIntent, REQUEST_LOGIN)
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
