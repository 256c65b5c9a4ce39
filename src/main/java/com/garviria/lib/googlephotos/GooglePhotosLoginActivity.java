/*
 * An activity that shows no screen of its own: it launches Google Sign-In requesting the Photos
 * Library scope, then returns RESULT_OK or RESULT_CANCELED to its caller and finishes. Sign-in is
 * launched only on the first creation, so a recreated activity waits for the result of the request
 * already in flight. onActivityResult matches the static request code and maps any result other
 * than OK to cancelled.
 */
package com.garviria.lib.googlephotos;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import io.reactivex.disposables.CompositeDisposable;

public final class GooglePhotosLoginActivity extends AppCompatActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();

    //------------------------------------------------------------------------
    //region LifeCycle methods
    //------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null state means the activity is being recreated after sign-in was already
        // launched, so launching again would open a second sign-in flow.
        if (savedInstanceState == null) {
            startActivityForResult(
                    createSignInClient().getSignInIntent(), requestCode);
        }
    }

    @Override
    protected void onDestroy() {
        disposables.d();
        super.onDestroy();
    }

    //------------------------------------------------------------------------
    //endregion LifeCycle methods
    //------------------------------------------------------------------------




    //------------------------------------------------------------------------
    //region ActivityResult processing
    //------------------------------------------------------------------------

    private void setOkResult() {
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK);
        finish();
    }

    private void setCanceledResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The parameter shadows the static field, so the field is qualified with the class name.
        if (requestCode == GooglePhotosLoginActivity.requestCode) {
            boolean isResultOk = (resultCode == RESULT_OK);

            // Any code other than RESULT_OK, including the user backing out, is reported as
            // cancelled.
            if (isResultOk) {
                setOkResult();
            }
            else {
                setCanceledResult();
            }
        }
    }

    //------------------------------------------------------------------------
    //endregion ActivityResult processing
    //------------------------------------------------------------------------




    //------------------------------------------------------------------------
    //region GoogleSignInClient
    //------------------------------------------------------------------------

    private GoogleSignInClient createSignInClient() {
        // Starts from the default sign-in options and adds the Photos Library scope, so the
        // returned intent asks for access to the user's photo library.
        return GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .b()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/photoslibrary"))
                        .build());
    }

    //------------------------------------------------------------------------
    //endregion GoogleSignInClient
    //------------------------------------------------------------------------




    //------------------------------------------------------------------------
    //region Companion object
    //------------------------------------------------------------------------

    private static int requestCode = 123;

    /**
     * Has no members and a private constructor, so it cannot be instantiated from outside.
     */
    public static final class Companion {

        private Companion() {
        }
    }

    //------------------------------------------------------------------------
    //endregion Companion object
    //------------------------------------------------------------------------

}
