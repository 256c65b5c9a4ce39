/*
 * Hosts the data privacy screen: a markdown body with tracked links, a revoke button, and consent
 * or refusal overlays driven by a ConsentPresenter. onCreate builds the presenter from config
 * prefs, the ConfigManager, two schedulers and the analytics object, then attaches this activity,
 * which is both the view and the listener. Button taps become integer codes on a PublishSubject
 * that the presenter receives through getActionObservable. The presenter then calls back into
 * showConsentForm, showRefusalForm, dismissOverlay, applyAgreement and closeScreen, which add or
 * remove overlays on the content root.
 */
package com.garviria.renrenex.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.storage.StoragePermissionActivity
import com.garviria.renrenex.PCApplication
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.presenter.ConsentPresenter
import com.garviria.renrenex.util.RegionChecker
import com.garviria.util.ServiceLocator
import com.garviria.util.config.ConfigManager
import com.garviria.util.config.ConfigPrefs
import com.garviria.widget.view.CustomFontToolbar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import org.koin.android.ext.android.get
import ru.noties.markwon.Markwon
import ru.noties.markwon.SpannableConfiguration
import ru.noties.markwon.spans.SpannableTheme
import consent.ConsentListener
import consent.ConsentView
import ui.TextViewUtils

class DataPrivacyActivity : StoragePermissionActivity(), ConsentView, ConsentListener {

    /**
     * Wrapped in a synchronized lazy and read through .value, so the analytics object is fetched
     * on first use, whichever callback reaches it first.
     */
    private val analytics = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<AnalyticsEvents>() }
    /**
     * Lazy lookups resolve only on first access, so they must not be touched before setContentView
     * in onCreate.
     */
    private val btnRevoke by lazy { findViewById<TextView>(R.id.revoke_consent) }
    private val bodyText by lazy { findViewById<TextView>(R.id.data_privacy_body) }

    /**
     * Each overlay reference is non-null only while that overlay is attached to rootView;
     * dismissOverlay relies on this to know what to remove.
     */
    private var consentFormView: View? = null
    private var refusalFormView: View? = null
    private lateinit var rootView: ViewGroup

    private lateinit var presenter: ConsentPresenter

    /**
     * Evaluated once, at construction, from the default locale's country, so a locale change while
     * the activity is alive is not reflected here.
     */
    private val gdprRequired = RegionChecker.isGdprRegion(Locale.getDefault().country)

    /**
     * Carries the action codes 1 (accept), 2 (decline) and 3 (user agreement); as a PublishSubject
     * it only delivers codes emitted after the presenter subscribes.
     */
    private val actionSubject = PublishSubject.create<Int>()

    private fun onRevokeClicked(v: View) {
        requestConsent()
    }

    private fun onAcceptClicked(v: View) {
        actionSubject.onNext(1)
    }

    private fun onDeclineClicked(v: View) {
        actionSubject.onNext(2)
    }

    /**
     * Only wired when the consent form is cancelable: tapping the background removes the overlay
     * and logs a dismissal.
     */
    private fun onConsentDismissed(v: View) {
        rootView.removeView(consentFormView)
        consentFormView = null
        analytics.value.gdprDismissConsent()
    }

    /**
     * Setting a do-nothing listener still makes the overlay clickable, so background taps are
     * consumed rather than reaching views underneath.
     */
    private fun onConsentFormIgnored(v: View) {
        // Ignore click action
    }

    private fun onUserAgreementClicked(v: View) {
        actionSubject.onNext(3)
    }

    private fun onRefusalFormIgnored(v: View) {
        // Ignore click action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_privacy)

        rootView = findViewById(android.R.id.content)

        val dataPrivacyBody = resources.getString(R.string.data_privacy_body)

        // The link colour and the "data privacy" tag are captured in the configuration, so
        // analytics from links in this body are attributed to that caller.
        val markdown = Markwon.markdown(
            createMarkwon("data privacy", resources.getColor(R.color.textColorPrimary)),
            dataPrivacyBody
        )
        bodyText.movementMethod = LinkMovementMethod.getInstance()
        bodyText.text = markdown

        setSupportActionBar(findViewById<CustomFontToolbar>(R.id.tool_bar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(resources.getString(R.string.data_privacy_title))
        // Outside GDPR regions the revoke button is removed from layout entirely, so consent can
        // only be re-requested here through onResume.
        btnRevoke.visibility = if (gdprRequired) View.VISIBLE else View.GONE
        btnRevoke.setOnClickListener { this.onRevokeClicked(it) }
        TextViewUtils.applyStyle(btnRevoke, true)

        val configManager = ServiceLocator.get(ConfigManager::class.java)
        val prefs = ConfigPrefs.getSharedPreferences(this)
        val uiScheduler = AndroidSchedulers.mainThread()
        val ioScheduler = Schedulers.io()
        presenter = ConsentPresenter(prefs, configManager, this, uiScheduler, ioScheduler, this.analytics.value)
        // Attaching after all views are set up lets the presenter call back into the show methods
        // safely.
        presenter.attach(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super.onDestroy ends the presenter's link to this activity when the
        // screen goes away.
        presenter.detach()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else
            return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        presenter.shouldShowView()
    }

    override fun onBackPressed() {
        // When the presenter reports a form should be shown, back does not close the activity; it
        // only logs a dismissal.
        when {
            // only close activity if no full form is present
            !presenter.shouldShowView() -> super.onBackPressed()

            // otherwise, we pressed back on a form
            else -> {
                analytics.value.gdprDismissConsent()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val consentPage = ServiceLocator.get(ConfigManager::class.java)
            .currentConfig
            .getBoolean("gdpr_consent")
        // if we don't have consent on gdpr request and the user resumes the activity, ask again
        if (!presenter.hasConsent() && gdprRequired && consentPage) {
            requestConsent()
        }
    }

    private fun requestConsent() {
        presenter.refreshView()
    }

    /**
     * Returns a Markwon configuration whose link resolver routes every tapped link through
     * handleLink with the given caller tag.
     */
    private fun createMarkwon(callBy: String, hyperlinkColor: Int): SpannableConfiguration {
        return SpannableConfiguration.builder(this)
            .theme(SpannableTheme.builder()
                    .linkColor(hyperlinkColor)
                    .build())
            .linkResolver { view, link -> this.handleLink(view, link, callBy) }
            .build()
    }

    private fun handleLink(view: View, link: String, callby: String) {
        // Checks run in order, so a link containing both "tos" and "privacy" is logged only as
        // terms of service.
        if (link.contains("tos")) {
            analytics.value.gdprTermsOfService(callby)
        } else if (link.contains("privacy")) {
            analytics.value.tapGdprPrivacyPolicy(callby)
        } else if (link.contains("login_page")) {
            analytics.value.gdprEditAccountInfo()
        }
        // The link is opened whether or not it matched any tracked keyword.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    /**
     * A second call replaces the existing consent form rather than stacking another one on top.
     */
    override fun showConsentForm(isCancelable: Boolean) {
        // clear previous forms
        if (consentFormView != null) {
            rootView.removeView(consentFormView)
            consentFormView = null
        }

        consentFormView = layoutInflater.inflate(R.layout.view_consent_form, null)
        // initialize listeners
        consentFormView!!.findViewById<View>(R.id.accept_consent).setOnClickListener { this.onAcceptClicked(it) }
        consentFormView!!.findViewById<View>(R.id.decline_consent).setOnClickListener { this.onDeclineClicked(it) }
        // Update consent form body
        val markdown = Markwon.markdown(
            createMarkwon("consent", resources.getColor(R.color.textColorPrimary)),
            resources.getString(R.string.gdpr_consent_body)
        )

        val bodyText = consentFormView!!.findViewById<TextView>(R.id.consent_form_body)
        bodyText.movementMethod = LinkMovementMethod.getInstance()
        bodyText.text = markdown
        // With isCancelable true, a tap on the form background dismisses it; with false, the tap
        // is swallowed and only accept or decline act.
        if (isCancelable) {
            // Allow user to finish consenting at a later time
            consentFormView!!.setOnClickListener { this.onConsentDismissed(it) }
        } else {
            // Force user to do an explicit action on the view
            consentFormView!!.setOnClickListener { this.onConsentFormIgnored(it) }
        }
        // done, show view
        rootView.addView(consentFormView)
    }

    /**
     * Removes any earlier refusal form first, so at most one refusal overlay is attached at a
     * time.
     */
    override fun showRefusalForm() {
        // clear previous forms
        if (refusalFormView != null) {
            rootView.removeView(refusalFormView)
            refusalFormView = null
        }

        refusalFormView = layoutInflater.inflate(R.layout.view_refusal_form, null)
        // initialize listeners
        refusalFormView!!.findViewById<View>(R.id.go_to_user_agreement).setOnClickListener { this.onUserAgreementClicked(it) }
        // Clicks on the form background are swallowed
        refusalFormView!!.setOnClickListener { this.onRefusalFormIgnored(it) }
        // Update refusal form body
        val markdown = Markwon.markdown(
            createMarkwon("consent", resources.getColor(R.color.mono_br50)),
            resources.getString(R.string.gdpr_refusal_body)
        )

        val bodyText = refusalFormView!!.findViewById<TextView>(R.id.refusal_form_body)
        bodyText.movementMethod = LinkMovementMethod.getInstance()
        bodyText.text = markdown
        // done, show view
        rootView.addView(refusalFormView)
    }

    /**
     * Removes one overlay per call, consent before refusal; with both shown, the first call
     * removes consent, the second refusal and the third returns false.
     */
    override fun dismissOverlay(): Boolean {
        return when {
            consentFormView != null -> {
                rootView.removeView(consentFormView)
                consentFormView = null
                true
            }
            refusalFormView != null -> {
                rootView.removeView(refusalFormView)
                refusalFormView = null
                true
            }
            else -> false
        }
    }

    /**
     * The same consent value is applied to both analytics and crash reporting, so they are always
     * granted or revoked together.
     */
    override fun applyAgreement(consent: Boolean) {
        (application as PCApplication).setAnalyticsConsent(consent)
        (application as PCApplication).setCrashReportConsent(consent)
    }

    override fun closeScreen() {
        finish()
    }

    /**
     * Exposes the subject as a plain Observable, so the presenter can subscribe to it but cannot
     * emit codes itself.
     */
    override fun getActionObservable(): Observable<Int> {
        return actionSubject
    }
}
