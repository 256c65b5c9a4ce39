// Stand-in for Google Sign-In on a device (Play services' sign-in screen, the account it keeps and
// its OAuth token service) and for the address of the Google Photos Library API: there are no Play
// services here. The app's own code runs on the real play-services-auth classes; these shadows
// (registered in src/test/resources/robolectric.properties) stand for the sign-in step only:
// GoogleSignIn.getLastSignedInAccount answers the account the sign-in screen gave (none until
// then), that account does not expire, GoogleAuthUtil.getToken gives it a token. A test plays the
// user on the sign-in screen: signIn(), then the screen's RESULT_OK handed back to the opener (a
// cancelled sign-in is RESULT_CANCELED alone). ShadowRetrofitBuilder sends the Library API's
// requests to photosLibraryUrl, a setting that the start points at the back end's stand-in.
package stubs.signin;

import android.accounts.Account;
import android.content.Context;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import okhttp3.HttpUrl;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import retrofit2.Retrofit;

public final class StandInGoogleSignIn {
    private static final String PHOTOS_LIBRARY = "https://photoslibrary.googleapis.com";

    /** Where the Library API is asked ("http://127.0.0.1:port/photoslibrary/"); null keeps Google's host. */
    public static String photosLibraryUrl;
    private static GoogleSignInAccount account;

    private StandInGoogleSignIn() {}

    /** The user signs in on the sign-in screen as the test user. */
    public static void signIn() {
        account = GoogleSignInAccount.fromAccount(new Account("user@localhost", "com.google"));
    }

    /** Nobody is signed in (each test starts so). */
    public static void signOut() {
        account = null;
    }

    @Implements(value = GoogleSignIn.class, isInAndroidSdk = false)
    public static class ShadowGoogleSignIn {
        @Implementation
        protected static GoogleSignInAccount getLastSignedInAccount(Context context) {
            return account;
        }
    }

    @Implements(value = GoogleSignInAccount.class, isInAndroidSdk = false)
    public static class ShadowGoogleSignInAccount {
        @Implementation
        protected boolean isExpired() {
            return false;
        }
    }

    @Implements(value = GoogleAuthUtil.class, isInAndroidSdk = false)
    public static class ShadowGoogleAuthUtil {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
            if (account == null || !account.getEmail().equals(accountName)) throw new GoogleAuthException("not signed in");
            return "stand-in-token";
        }
    }

    @Implements(value = Retrofit.Builder.class, isInAndroidSdk = false)
    public static class ShadowRetrofitBuilder {
        @RealObject private Retrofit.Builder real;

        @Implementation
        protected Retrofit.Builder baseUrl(String url) {
            boolean library = photosLibraryUrl != null && url.startsWith(PHOTOS_LIBRARY);
            return real.baseUrl(HttpUrl.get(library ? photosLibraryUrl : url));
        }
    }
}
