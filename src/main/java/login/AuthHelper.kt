package login

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.garviria.renrenex.auth.PicLoginActivity
import session.PicUserSession

/**
 * Sign-in to the app's own back end: its login page (PicLoginActivity), which fills the session
 * (PicUserSession), and signing out of that session.
 */
class AuthHelper {

    /**
     * Opens the login page for a result; [from] names the screen that asked.
     */
    fun login(activity: FragmentActivity, requestCode: Int, from: String) {
        activity.startActivityForResult(
            Intent(activity, PicLoginActivity::class.java).putExtra("from", from),
            requestCode
        )
    }

    /**
     * Forgets the access token and the user.
     */
    fun logout() {
        PicUserSession.getInstance().setAccessToken(null)
    }
}
