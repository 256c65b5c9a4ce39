/*
 * Shows the data-privacy screen with a markdown body whose links are tracked and opened
 * externally, and lays consent and refusal forms over it on the window content root when a
 * ConsentPresenter asks for them. The activity is both the presenter's ConsentView and
 * ConsentFormView. Button taps on the overlays are pushed as ConsentChoice values into
 * consentSubject, which the presenter reads through consentEvents. The presenter answers by
 * calling showConsentForm, showRefusalForm, dismissOverlay, applyTrackingConsent or closeScreen.
 * The presenter is created and attached in onCreate, asked to refresh consent in onResume, and
 * detached in onDestroy.
 */
package com.garviria.android.renrenex.activities

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garviria.android.renrenex.PCApplication
import com.garviria.android.renrenex.presenter.ConsentPresenter
import com.garviria.android.renrenex.ui.consent.ConsentChoice
import com.garviria.android.renrenex.ui.consent.ConsentFormView
import com.garviria.android.renrenex.ui.consent.ConsentView
import com.garviria.android.renrenex.util.AnalyticsTracker
import com.garviria.android.renrenex.util.GdprRegionChecker
import com.garviria.android.renrenex.view.CustomFontToolbar
import com.garviria.renrenex.google_beta.R
import com.renrenex.util.config.AppConfig
import com.renrenex.util.config.SharePrefUtils
import com.garviria.util.ServiceLocator
import common.util.android.setVisible
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import s.a.a.Markwon
import s.a.a.SpannableConfiguration
import s.a.a.m.n_2
import java.util.Locale

class DataPrivacyActivity : BaseActivity(), ConsentView, ConsentFormView {
    /**
     * Computed once per instance from the device's default locale country, not from the app's
     * language; it decides both whether the revoke link is shown and whether onResume may prompt.
     */
    private val isGdprRegion: Boolean = GdprRegionChecker.isGdprRegion(Locale.getDefault().country)

    /**
     * Each overlay reference is non-null only while its view is attached to rootView, and every
     * removal path clears it so dismissOverlay can tell whether anything was closed.
     */
    private var consentView: View? = null
    private var refusalView: View? = null
    /**
     * A PublishSubject does not replay, so choices emitted while nothing is subscribed through
     * consentEvents are dropped.
     */
    private val consentSubject = PublishSubject.create<Int>()
    private lateinit var rootView: ViewGroup
    private lateinit var presenter: ConsentPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_privacy)
        // android.R.id.content is the window's content frame, so overlays added to it are drawn on
        // top of the inflated layout.
        rootView = findViewById(android.R.id.content)

        // set markdown body and clickable url
        Markwon.markdown(
            buildLinkSpannable("data privacy", resources.getColor(R.color.textColorPrimary)),
            resources.getString(R.string.data_privacy_body)
        ).also {
            // LinkMovementMethod is what lets taps on the rendered link spans reach their click
            // handlers.
            dataPrivacyBody.movementMethod = LinkMovementMethod.getInstance()
            dataPrivacyBody.text = it
        }

        setSupportActionBar(findViewById<CustomFontToolbar>(R.id.tool_bar))
        supportActionBar!!.u(true)
        supportActionBar!!.y(resources.getString(R.string.data_privacy_title))
        // The revoke link appears only for locales in the GDPR set, and the underline paint flag
        // makes it look like a link.
        btnRevoke.setVisible(isGdprRegion)
        btnRevoke.setOnClickListener { revokeConsent() }
        btnRevoke.paintFlags = btnRevoke.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        val config = ServiceLocator.get(AppConfig::class.java)
        presenter = ConsentPresenter(
            sharedPreferences = SharePrefUtils.getSharedPreferences(this),
            appConfig = config,
            consentView = this,
            uiScheduler = AndroidSchedulers.mainThread(),
            jobScheduler = Schedulers.io()
        )
        // Pairs with detach in onDestroy; the activity is passed as the form view while it was
        // given above as the consent view.
        presenter.attach(this)
    }

    /**
     * Lazy lookup that resolves on first access, which happens in onCreate after setContentView;
     * reading it earlier would find no view.
     */
    private val btnRevoke by lazy {
        findViewById<TextView>(R.id.revoke_consent)
    }

    private val dataPrivacyBody by lazy {
        findViewById<TextView>(R.id.data_privacy_body)
    }

    /**
     * url is only a label for the analytics calls; the opened link comes from the markdown. The
     * branches are checked in order, so a link containing both "tos" and "privacy" counts only as
     * a TOS click. A link containing "privacy" under the "consent" label calls
     * trackPrivacyClick("consent") and is then opened. A link matching none of the substrings is
     * opened without tracking.
     */
    private fun buildLinkSpannable(url: String, color: Int): SpannableConfiguration {
        // set up markwon for clickable url
        val builder = SpannableConfiguration.builder(this)
        val colorConfig = n_2.l()
        colorConfig.C(color)

        builder.i(colorConfig.y())
        builder.h { _, link ->
            if (link.contains("tos")) AnalyticsTracker.trackTosClick(url)
            else if (link.contains("privacy")) AnalyticsTracker.trackPrivacyClick(url)
            else if (link.contains("login_page")) AnalyticsTracker.trackLoginClick()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }

        return builder.build()
    }

    /**
     * While consent is pending, the back press is consumed and only logged, so the user cannot
     * leave this way without answering.
     */
    override fun onBackPressed() {
        if (!presenter.isConsentPending()) {
            super.onBackPressed()
        } else {
            AnalyticsTracker.trackConsentDismissed()
        }
    }

    private fun revokeConsent() {
        presenter.refreshConsent()
    }

    override fun consentEvents(): Observable<Int> {
        return consentSubject
    }

    /**
     * One answer sets both tracking and ad consent on the application object.
     */
    override fun applyTrackingConsent(hasConsent: Boolean) {
        (application as PCApplication).apply {
            setTrackingConsent(hasConsent)
            setAdConsent(hasConsent)
        }
    }

    /**
     * Any existing consent overlay is removed first, so repeated calls never stack two copies.
     * deeplink decides whether tapping the form's background dismisses it, which is logged, or
     * whether NoOp swallows the tap.
     */
    override fun showConsentForm(deeplink: Boolean) {
        if (consentView != null) {
            rootView.removeView(consentView)
            consentView = null
        }

        consentView = layoutInflater.inflate(R.layout.view_consent_form, null).also { consentForm ->
            consentForm.findViewById<View>(R.id.accept_consent).setOnClickListener {
                consentSubject.onNext(ConsentChoice.accept())
            }
            consentForm.findViewById<View>(R.id.decline_consent).setOnClickListener {
                consentSubject.onNext(ConsentChoice.decline())
            }

            Markwon.markdown(
                buildLinkSpannable("consent", resources.getColor(R.color.textColorPrimary)),
                resources.getString(R.string.gdpr_consent_body)
            ).also { body ->
                consentForm.findViewById<TextView>(R.id.consent_form_body).let {
                    it.movementMethod = LinkMovementMethod.getInstance()
                    it.text = body
                }
            }

            if (deeplink) {
                // This only removes the view and logs; no ConsentChoice is emitted.
                consentForm.setOnClickListener {
                    rootView.removeView(consentView)
                    consentView = null
                    AnalyticsTracker.trackConsentDismissed()
                }
            } else {
                // A click listener makes the overlay consume taps, so they do not fall through to
                // the screen beneath.
                consentForm.setOnClickListener(NoOp)
            }
        }

        rootView.addView(consentView)
    }

    /**
     * Follows the same replace-before-add rule as showConsentForm. Its only choice is opening the
     * user agreement, and its background can never be tapped away.
     */
    override fun showRefusalForm() {
        if (refusalView != null) {
            rootView.removeView(refusalView)
            refusalView = null
        }

        refusalView = layoutInflater.inflate(R.layout.view_refusal_form, null).also { refusalForm ->
            refusalForm.findViewById<View>(R.id.go_to_user_agreement).setOnClickListener {
                consentSubject.onNext(ConsentChoice.openUserAgreement())
            }

            refusalForm.setOnClickListener(NoOp)

            Markwon.markdown(
                buildLinkSpannable("consent", resources.getColor(R.color.mono_br50)),
                resources.getString(R.string.gdpr_refusal_body)
            ).also { body ->
                refusalForm.findViewById<TextView>(R.id.refusal_form_body).let {
                    it.movementMethod = LinkMovementMethod.getInstance()
                    it.text = body

                }
            }
        }

        rootView.addView(refusalView)
    }

    /**
     * Closes at most one overlay per call, with the consent form taking priority, and returns
     * false when neither is showing.
     */
    override fun dismissOverlay(): Boolean {
        when {
            consentView != null -> {
                rootView.removeView(consentView)
                consentView = null
                return true
            }

            refusalView != null -> {
                rootView.removeView(refusalView)
                refusalView = null
                return true
            }

            else -> {
                return false
            }
        }
    }

    override fun closeScreen() {
        finish()
    }

    /**
     * The toolbar's up item finishes directly and bypasses the pending-consent check in
     * onBackPressed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Prompts only if no answer is recorded, the locale is in the GDPR set and the remote flag
     * "gdpr_consent" is on. Because this runs on every resume, the check repeats after returning
     * from an opened link.
     */
    override fun onResume() {
        super.onResume()
        val gdprEnabled =
            ServiceLocator.get(AppConfig::class.java).remoteConfig().getBoolean("gdpr_consent")
        if (!presenter.hasAnswered() && isGdprRegion && gdprEnabled) {
            presenter.refreshConsent()
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.isConsentPending()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    /**
     * A shared listener that consumes clicks without acting on them.
     */
    private object NoOp : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }
}
