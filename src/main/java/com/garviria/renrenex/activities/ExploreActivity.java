/*
 * Loads an account web page whose path comes from pagePath(), with the session's access token as a
 * parameter. Links with the app's scheme go to a service instead of loading in the WebView.
 * Subclasses change only the path.
 */
package com.garviria.renrenex.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garviria.common.CBNameValuePair;
import com.garviria.renrenex.auth.PicEditAccountActivity;
import com.garviria.renrenex.helpers.PathRouteService;

import java.util.ArrayList;
import java.util.List;

import app.webview.BaseWebActivity2;
import session.PicUserSession;

/**
 * The explore page of public collages, on the web. Its app links ("renrenex:/...") open their
 * screens through PathRouteService.
 */
public class ExploreActivity extends BaseWebActivity2 {

    /** The web page this screen shows; FindFriendsActivity shows another one. */
    protected String pagePath() {
        return "explore";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading only when there is no saved state keeps a recreated activity from requesting the
        // page again here.
        if (savedInstanceState == null) {
            loadContent();
        }
    }

    @Override
    protected void loadContent() {
        List<CBNameValuePair> params = new ArrayList<>();
        params.add(new CBNameValuePair("cb_access_token", PicUserSession.getInstance().getAccessToken()));
        webView.loadUrl(PicEditAccountActivity.accountPageUrl(pagePath(), params));
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new ProgressWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the app link itself; every other
                // URL returns false and loads in place.
                if (url.startsWith("renrenex:")) {
                    startService(PathRouteService.createIntent(url));
                    return true;
                }
                return false;
            }
        };
    }
}
