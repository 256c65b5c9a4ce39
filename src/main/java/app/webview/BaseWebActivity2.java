/*
 * Runs web content in a WebView under a toolbar and reports cancellation back to the caller.
 * onCreate sets the layout and toolbar, configures the WebView (no saved passwords, no cache,
 * JavaScript on, cache and form data cleared), then builds a cancellable progress dialog. The page
 * client shows that dialog when a page starts and hides it when one finishes. Subclasses implement
 * loadContent and may replace createWebViewClient. Cancelling the dialog or pressing home sets
 * RESULT_CANCELED, logs a cancel event and finishes; with no network, onResume sets the same
 * result and shows an alert whose button finishes.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.garviria.renrenex.activities.BaseActivity;
import com.garviria.renrenex.analytics.AnalyticsEvents;
import com.garviria.renrenex.google_beta.R;
import com.garviria.util.ScreenUtils;
import com.garviria.util.ServiceLocator;
import com.garviria.util.android.AppHolder;
import com.garviria.util.android.ext.ActivityUtils;

import dialog.AlertDialogFragment;

// Base activity that hosts a WebView and shows a progress dialog while pages load.
public abstract class BaseWebActivity2 extends BaseActivity {
    /**
     * Assigned in initWebView during onCreate and used again by clearWebCache from onDestroy.
     */
    protected WebView webView;
    /**
     * Null until initProgressDialog runs, which is after the WebView client is installed;
     * showProgress and hideProgress skip the dialog while it is null.
     */
    protected ProgressDialog progressDialog;
    private final AnalyticsEvents analytics = ServiceLocator.get(AnalyticsEvents.class);

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(R.string.loading));
        // Back cancels the dialog and so fires the listener below, but touches outside it do not.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the loading dialog counts as leaving the flow: the caller gets
                // RESULT_CANCELED and the activity closes.
                setResult(Activity.RESULT_CANCELED);
                analytics.cancelSignupIn();
                finish();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(createWebViewClient());
        webView.getSettings().setSavePassword(false);
        // Pages are always fetched from the network, and the clear below drops anything already
        // cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);

        try {
            // An SQLite disk I/O failure while clearing is swallowed so a storage error does not
            // stop the screen from opening.
            webView.clearCache(true);
        } catch (SQLiteDiskIOException ignored) {}
        webView.clearFormData();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports 0 to 100, while the window progress bar takes 0 to 10000, so 45
                // becomes 4500 and 100 becomes 10000 (full).
                BaseWebActivity2.this.setProgress(progress * 100);
            }
        });
    }

    protected abstract void loadContent();

    /**
     * An override that does not extend ProgressWebViewClient loses the automatic show and hide of
     * the progress dialog.
     */
    protected WebViewClient createWebViewClient() {
        return new ProgressWebViewClient();
    }

    protected void showProgress() {
        // Skipped when the dialog is not built yet or ActivityUtils.isActivityAlive reports false.
        if (progressDialog != null && ActivityUtils.isActivityAlive(this)) {
            ScreenUtils.showDialog(this, progressDialog);
        }
    }

    protected void hideProgress() {
        if (progressDialog != null && ActivityUtils.isActivityAlive(this)) {
            ScreenUtils.dismissDialog(this, progressDialog);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView;
        // FEATURE_PROGRESS enables the bar that the chrome client's setProgress calls drive.
        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 1. Hook Toolbar to ActionBar
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        initWebView();
        initProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearWebCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home (the up arrow) is handled like cancelling the loading dialog; every other item goes
        // to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                analytics.cancelSignupIn();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding on pause keeps the dialog off screen while the activity is in the background; the
        // next onPageStarted shows it again.
        hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, not only at creation, so a connection lost while away brings up
        // the alert on return.
        if (!AppHolder.getDisplayInfo().isNetworkConnected()) {
            DialogFragment alertDialog = AlertDialogFragment.newInstance(
                getString(R.string.application_name),
                getString(R.string.no_internet_connection),
                    getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            // Not cancelable, so the OK button, which finishes the activity, is the only way out.
            alertDialog.setCancelable(false);

            ScreenUtils.showDialogFragment(this, alertDialog, "error_no_network");
            // The result is set at once, so the caller sees a cancel even though finish comes
            // later from the button.
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Calls the subclass's loadContent first, then wipes the WebView's cache, including disk
     * files, and its form data.
     */
    protected void clearWebCache() {
        loadContent();
        webView.clearCache(true);
        webView.clearFormData();
    }

    /**
     * An inner class, so it can call the enclosing activity's showProgress and hideProgress.
     */
    public class ProgressWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
        }
    }

}
