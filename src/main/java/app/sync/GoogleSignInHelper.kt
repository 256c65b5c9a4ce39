package app.sync

import android.content.Context
import com.garviria.util.rxutil.Opt
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import io.reactivex.Single
import ph.a_2

class GoogleSignInHelper(private val context: Context) {

    fun observeAccount(): Single<Opt<a_2>> {
        return Single.create<Opt<a_2>> { emitter ->
            val signInAccount: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(context)
            // An empty Opt means no account has signed in.
            if (signInAccount == null) {
                emitter.onSuccess(Opt())
            } else if (signInAccount.Y2()) {
                buildSignInClient()
                    .D()
                    .b {
                        val account = buildCredential(signInAccount)
                        emitter.onSuccess(Opt(account))
                    }
            } else {
                emitter.onSuccess(Opt(buildCredential(signInAccount)))
            }
        }
    }

    /**
     * Returns null when the account is null or Y2() holds. Otherwise it returns a credential
     * limited to the Photos library scope.
     */
    private fun buildCredential(account: GoogleSignInAccount?): a_2? {
        return if (account == null) {
            null
        } else {
            (if (account.Y2()) null else account.g2())?.let { currentAccount ->
                a_2
                    .c(context, listOf(PHOTOS_SCOPE))
                    .also { it.b(currentAccount) }
            }
        }
    }

    private fun buildSignInClient(): GoogleSignInClient {
        // The default options plus the Photos library scope.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.l)
            .b()
            .e(Scope(PHOTOS_SCOPE))
            .a()

        return GoogleSignIn.getClient(context, gso)
    }

    fun isSignedIn(): Boolean {
        val googleAccount = GoogleSignIn.getLastSignedInAccount(context)
        // This matches the Y2() check in buildCredential.
        return googleAccount != null && !googleAccount.Y2()
    }

    fun signOut() {
        buildSignInClient().B()
    }

    companion object {
        private const val PHOTOS_SCOPE = "https://www.googleapis.com/auth/photoslibrary"
    }
}
