package login

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.login.LoginManager

/**
 * Facebook login through the SDK's LoginManager: the SDK keeps the access token, so the
 * connection state is read from it each time.
 */
class LoginHelper {

    val connected: Boolean
        get() = AccessToken.isCurrentAccessTokenActive()

    /**
     * The SDK answers on its own request code, so [requestCode] is not passed on;
     * [from] goes with the login as its logger id.
     */
    fun login(activity: Activity, requestCode: Int, from: String) {
        LoginManager.getInstance().logIn(activity, READ_PERMISSIONS, from)
    }

    fun disconnect() {
        LoginManager.getInstance().logOut()
    }

    private companion object {
        val READ_PERMISSIONS = listOf("public_profile", "email")
    }
}
