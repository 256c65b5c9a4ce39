// Stand-in for the Facebook login screen (FacebookActivity: the Facebook app or web page where the
// user signs in) and for the address of Facebook's Graph API, neither of which can be had here.
// The app's own code runs on the real Facebook SDK: LoginManager starts the login screen, reads its
// answer and keeps the access token; GraphRequest asks the Graph. A test plays the user on the
// login screen: signedIn(loginIntent) is the screen's answer when the test user (id 1) signs in,
// handed back to the opener with RESULT_OK (a cancelled login is RESULT_CANCELED with no data).
// ShadowServerProtocol (registered in src/test/resources/robolectric.properties) sends the SDK's
// Graph requests to graphUrl, a setting that the start points at the back end's stand-in; and
// ShadowGraphRequestCompanion opens their connections as the SDK does less its chunked streaming
// mode, which the JVM's HttpURLConnection (unlike Android's) refuses for a GET.
package stubs.signin;

import android.content.Intent;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.ServerProtocol;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class StandInFacebookLogin {
    /** Where Graph requests go ("http://127.0.0.1:port/graph"); null keeps Facebook's own host. */
    public static String graphUrl;

    private StandInFacebookLogin() {}

    /** The login screen's answer: the test user signed in with the permissions the app asked for. */
    public static Intent signedIn(Intent loginIntent) {
        LoginClient.Request request = loginIntent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("stand-in-token", request.getApplicationId(), "1",
                request.getPermissions(), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }

    @Implements(value = ServerProtocol.class, isInAndroidSdk = false)
    public static class ShadowServerProtocol {
        @Implementation
        protected static String getGraphUrlBaseForSubdomain(String subdomain) {
            return graphUrl != null ? graphUrl : "https://graph." + subdomain;
        }
    }

    @Implements(className = "com.facebook.GraphRequest$Companion", isInAndroidSdk = false)
    public static class ShadowGraphRequestCompanion {
        @Implementation
        protected HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            return connection;
        }
    }
}
