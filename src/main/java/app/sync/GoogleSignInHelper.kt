/*
 * Turns the device's stored Google sign-in into an OAuth2 credential limited to the Photos library
 * scope. observeAccount reads the last signed-in account: with none it emits an empty Opt, an
 * expired one is first refreshed through a silent sign-in on a client from buildSignInClient, and
 * a valid one goes straight to buildCredential. Each branch ends in onSuccess, so the Single
 * carries a missing account as data rather than as an error. isSignedIn and signOut work on the
 * same stored account and client options.
 */
package app.sync

import android.content.Context
import com.garviria.util.rxutil.Opt
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import io.reactivex.Single
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential

class GoogleSignInHelper(private val context: Context) {

    fun observeAccount(): Single<Opt<GoogleAccountCredential>> {
        return Single.create<Opt<GoogleAccountCredential>> { emitter ->
            val signInAccount: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(context)
            if (signInAccount == null) {
                emitter.onSuccess(Opt())
            } else if (signInAccount.isExpired) {
                // On refresh, a failed task passes null to buildCredential, so the emitted Opt
                // wraps null instead of the Single failing.
                buildSignInClient()
                    .silentSignIn()
                    .addOnCompleteListener { task ->
                        val account = buildCredential(if (task.isSuccessful) task.result else null)
                        emitter.onSuccess(Opt(account))
                    }
            } else {
                emitter.onSuccess(Opt(buildCredential(signInAccount)))
            }
        }
    }

    /**
     * Returns null when the account is null or isExpired holds. Otherwise it returns a credential
     * limited to the Photos library scope.
     */
    private fun buildCredential(account: GoogleSignInAccount?): GoogleAccountCredential? {
        return if (account == null) {
            null
        } else {
            (if (account.isExpired) null else account.account)?.let { currentAccount ->
                GoogleAccountCredential
                    .usingOAuth2(context, listOf(PHOTOS_SCOPE))
                    .also { it.setSelectedAccount(currentAccount) }
            }
        }
    }

    private fun buildSignInClient(): GoogleSignInClient {
        // The scope requested here is the same one usingOAuth2 is given, so a silently refreshed
        // account can back the credential.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope(PHOTOS_SCOPE))
            .build()

        return GoogleSignIn.getClient(context, gso)
    }

    fun isSignedIn(): Boolean {
        val googleAccount = GoogleSignIn.getLastSignedInAccount(context)
        // This matches the isExpired check in buildCredential.
        return googleAccount != null && !googleAccount.isExpired
    }

    /**
     * The returned task is not observed, so this call does not wait for sign-out to finish.
     */
    fun signOut() {
        buildSignInClient().signOut()
    }

    companion object {
        private const val PHOTOS_SCOPE = "https://www.googleapis.com/auth/photoslibrary"
    }
}
