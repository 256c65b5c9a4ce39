package session

import android.content.Context
import com.garviria.renrenex.api.model.PicUser
import com.garviria.renrenex.util.model.Authorizer
import com.garviria.util.android.AppHolder
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The user signed in to the app's back end: the access token the login gives and the user the
 * back end returns, kept in the app's preferences so that the session outlives the process.
 * Signed in means an access token is held.
 */
class PicUserSession private constructor(context: Context) : Authorizer {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val authorized = BehaviorSubject.createDefault(getAccessToken() != null)

    val currentUser: PicUser?
        get() = get()

    override val userId: String?
        get() = if (isLoggedIn()) currentUser?.id?.toString() else null

    fun get(): PicUser? =
        prefs.getString(KEY_USER, null)?.let { gson.fromJson(it, PicUser::class.java) }

    fun set(user: PicUser?) {
        prefs.edit().putString(KEY_USER, user?.let { gson.toJson(it) }).apply()
    }

    fun getAccessToken(): String? = prefs.getString(KEY_ACCESS_TOKEN, null)

    /**
     * A null token signs the user out and forgets the user.
     */
    fun setAccessToken(token: String?) {
        prefs.edit().putString(KEY_ACCESS_TOKEN, token).apply()
        if (token == null) set(null)
        authorized.onNext(token != null)
    }

    override fun getCredentials(): String? = if (isLoggedIn()) userId else null

    override fun isLoggedIn(): Boolean = getAccessToken() != null

    override fun isAuthorizedObservable(): Observable<Boolean> = authorized.distinctUntilChanged()

    companion object {
        private const val PREFS_NAME = "pic_user_session"
        private const val KEY_ACCESS_TOKEN = "cb_access_token"
        private const val KEY_USER = "user"

        @Volatile
        private var instance: PicUserSession? = null

        @JvmStatic
        fun getInstance(): PicUserSession =
            instance ?: synchronized(this) {
                instance ?: PicUserSession(AppHolder.appContext).also { instance = it }
            }
    }
}
