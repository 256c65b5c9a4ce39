package com.garviria.renrenex.auth;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garviria.common.CBNameValuePair;

import java.util.ArrayList;
import java.util.List;

import app.webview.BaseWebActivity2;
import session.PicUserSession;

/**
 * Signs in to the app's account on the web. The sign-in page redirects to the close signal with
 * the access token; the token starts the session and the screen finishes with RESULT_OK. Without a
 * token the page closes as cancelled.
 */
public class PicLoginActivity extends BaseWebActivity2 {

    /** The "key_pic_login_purpose" of a sign-in asked for before uploading a collage. */
    public static final int PIC_LOGIN_FOR_UPLOAD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            loadContent();
        }
    }

    @Override
    protected void loadContent() {
        List<CBNameValuePair> params = new ArrayList<>();
        params.add(new CBNameValuePair("redirect_uri", PicEditAccountActivity.CLOSE_WEB_VIEW_URI));
        String from = getIntent().getStringExtra("from");
        params.add(new CBNameValuePair("entry", from == null ? "" : from));
        webView.loadUrl(PicEditAccountActivity.accountPageUrl("account/login", params));
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new ProgressWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(PicEditAccountActivity.CLOSE_WEB_VIEW_URI)) {
                    return false;
                }
                String token = Uri.parse(url).getQueryParameter("cb_access_token");
                if (token != null && !token.isEmpty()) {
                    PicUserSession.getInstance().setAccessToken(token);
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                return true;
            }
        };
    }
}
