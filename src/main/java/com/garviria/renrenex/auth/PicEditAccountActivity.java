/*
 * Builds the account edit page's URL from the service root, the session's access token and the
 * close URI, loads it in the web view, and watches each navigation for that URI. accountPageUrl is
 * static, so the login screen builds its page URL the same way, and both screens match the same
 * close URI.
 */
package com.garviria.renrenex.auth;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garviria.common.CBNameValuePair;
import com.garviria.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import app.webview.BaseWebActivity2;
import http.ApiEndpoints;
import session.PicUserSession;
import url.UrlBuilder;

/**
 * The account page of the signed-in user, on the web. It finishes with RESULT_OK when the page
 * redirects to the close signal, and the caller then reloads the account.
 */
public class PicEditAccountActivity extends BaseWebActivity2 {

    /**
     * The web view never loads this URI: the page redirects here, and the prefix match below
     * catches it even with a query string.
     */
    static final String CLOSE_WEB_VIEW_URI = "garviria://localhost/close_web_view";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity skips this load, so the page is not requested again from here.
        if (savedInstanceState == null) {
            loadContent();
        }
    }

    @Override
    protected void loadContent() {
        List<CBNameValuePair> params = new ArrayList<>();
        params.add(new CBNameValuePair("cb_access_token", PicUserSession.getInstance().getAccessToken()));
        params.add(new CBNameValuePair("redirect_uri", CLOSE_WEB_VIEW_URI));
        webView.loadUrl(accountPageUrl("account/edit", params));
    }

    public static String accountPageUrl(String page, List<CBNameValuePair> params) {
        return new UrlBuilder(ServiceLocator.get(ApiEndpoints.class).getRootUrl())
                .addPathSegment(page)
                .addParams(params)
                .build()
                .toString();
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new ProgressWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(CLOSE_WEB_VIEW_URI)) {
                    setResult(RESULT_OK);
                    finish();
                    // Returning true keeps the web view from opening the custom scheme, while any
                    // other URL loads normally.
                    return true;
                }
                return false;
            }
        };
    }
}
