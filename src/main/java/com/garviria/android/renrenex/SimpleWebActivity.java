/*
 * Activity that shows one URL in the inherited mWebView. Companion.createIntent builds a VIEW
 * intent with the URL as data and title auto-detection on. On first creation onCreate shows an
 * explicit title extra if present, then loads the URL, and any action other than VIEW finishes.
 * The installed WebViewClient keeps every followed link inside the same view. When auto-detection
 * is on, it also replaces the title text with the page title after each page finishes.
 */
package com.garviria.android.renrenex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garviria.android.renrenex.activities.BaseWebActivity;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.delegate.IntentExtraDelegate;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SimpleWebActivity extends BaseWebActivity
{
  static final KProperty[] delegatedProperties;
  /**
   * Reads the boolean extra "arg_detect_title" from the launching intent, falling back to false;
   * createIntent sets the same key to true.
   */
  private final IntentExtraDelegate autoDetectTitlePref = new IntentExtraDelegate("arg_detect_title", Boolean.valueOf(false));
  public static final Companion Companion;

  static
  {
    KProperty[] properties = new KProperty[1];
    properties[0] = Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SimpleWebActivity.class), "autoDetectTitle", "getAutoDetectTitle()Z"));
    delegatedProperties = properties;
    Companion = new Companion(null);
  }

  // Static accessors used from the web view client below.
  public static final boolean forwardIsAutoDetectTitle(SimpleWebActivity activity)
  {
    return activity.getAutoDetectTitle();
  }

  public static final void forwardShowTitle(SimpleWebActivity activity, String title)
  {
    activity.showTitle(title);
  }

  /**
   * Passes this activity and the property metadata so the delegate can look up the extra on the
   * current intent.
   */
  private final boolean getAutoDetectTitle()
  {
    return ((Boolean)this.autoDetectTitlePref.getValue(this, delegatedProperties[0])).booleanValue();
  }

  private final void showTitle(String title)
  {
    // A null title leaves the current text unchanged, while an empty string clears it.
    if (title != null)
    {
      TextView titleView = (TextView)findViewById(R.id.text_title);
      String expression = "textTitle";
      Intrinsics.checkExpressionValueIsNotNull(titleView, expression);
      titleView.setText((CharSequence)title);
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // With auto-detection on, the title is blanked first so nothing stale shows before the page
    // reports its own title.
    if (getAutoDetectTitle())
      showTitle("");
    WebView webView = this.mWebView;
    String expression = "mWebView";
    Intrinsics.checkExpressionValueIsNotNull(webView, expression);
    webView.setWebViewClient(new WebViewClient()
    {
      public void onPageFinished(WebView view, String url)
      {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(url, "url");
        if ((SimpleWebActivity.forwardIsAutoDetectTitle(SimpleWebActivity.this))) {
          // getTitle can return null, in which case showTitle keeps the previous text.
          SimpleWebActivity.forwardShowTitle(SimpleWebActivity.this, view.getTitle());
        }
      }

      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(url, "url");
        // Loading the URL here and returning true keeps every navigation inside this WebView
        // instead of passing it to another app.
        view.loadUrl(url);
        return true;
      }
    });
    // The title and URL are applied only on first creation, not when the activity is recreated
    // from saved state.
    if (savedInstanceState == null)
    {
      Intent intent = getIntent();
      if (intent.hasExtra("android.intent.extra.TITLE"))
        showTitle(intent.getStringExtra("android.intent.extra.TITLE"));
      Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
      if (Intrinsics.areEqual("android.intent.action.VIEW", intent.getAction()))
      {
        Uri data = intent.getData();
        this.mWebView.loadUrl(String.valueOf(data));
      }
      else
      {
        // Any action other than VIEW closes the activity without loading anything.
        finish();
      }
    }
  }

  public static final class Companion
  {
    private Companion() {}

    public final Intent createIntent(Context context, String url)
    {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(url, "url");
      Intent intent = new Intent(context, SimpleWebActivity.class);
      intent.setAction("android.intent.action.VIEW");
      intent.setData(Uri.parse(url));
      intent.putExtra("arg_detect_title", true);
      return intent;
    }

    /**
     * The static initializer calls this overload with null, and it delegates to the private
     * constructor.
     */
    public Companion(DefaultConstructorMarker marker)
    {
      this();
    }
  }
}
