package login

import androidx.activity.ComponentActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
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
     * [from] goes with the login as its logger id. The login screen's answer comes back through the
     * activity's result registry to the SDK, which keeps the token.
     */
    fun login(activity: ComponentActivity, requestCode: Int, from: String) {
        LoginManager.getInstance().logIn(activity, CallbackManager.Factory.create(), READ_PERMISSIONS, from)
    }

    fun disconnect() {
        LoginManager.getInstance().logOut()
    }

    private companion object {
        val READ_PERMISSIONS = listOf("public_profile", "email")
    }
}
