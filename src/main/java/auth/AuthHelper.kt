package auth

import session.PicUserSession

/**
 * What a request to the app's back end is signed with: the signed-in user's access token.
 */
interface AuthHelper {
    /**
     * Null when nobody is signed in.
     */
    val accessToken: String?
}

/**
 * The user of the app's session (PicUserSession).
 */
class DefaultAuthHelper : AuthHelper {
    override val accessToken: String?
        get() = PicUserSession.getInstance().getAccessToken()
}
