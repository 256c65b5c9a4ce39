/*
 * Drives a GDPR consent screen by turning view actions into a stored accept or decline choice, an
 * InMobi consent update and, when needed, an upload to a consent endpoint. The choice lives in
 * SharedPreferences with a change time in seconds, and a second stored time records the last
 * successful upload. attach must run on the main thread before initialize, refreshView or
 * shouldShowView, because those dereference view with !!; detach cancels the action subscription
 * and drops the view. consentStatus remembers whether the refusal form or the consent form was
 * last reached, so initialize and refreshView reopen the same form.
 */
package com.garviria.renrenex.presenter

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Looper
import app.network2.ConsentApi
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.util.RegionChecker
import com.garviria.util.ServiceLocator
import com.garviria.util.config.ConfigManager
import com.google.ads.mediation.inmobi.InMobiConsent
import com.google.firebase.installations.FirebaseInstallations
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import consent.ConsentListener
import consent.ConsentView
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import network.pcRetrofit
import org.json.JSONObject
import retrofit2.Retrofit
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The uiScheduler receives view actions and the workerScheduler runs uploads, but upload results
 * are always observed on the Android main thread.
 */
class ConsentPresenter(
  private val pref: SharedPreferences,
  private val config: ConfigManager,
  private val application: ConsentListener,
  private val uiScheduler: Scheduler,
  private val workerScheduler: Scheduler,
  private val eventSender: AnalyticsEvents
) {

  /**
   * These four keys name the fields of each entry in the uploaded consents array.
   */
  private val typeKey = "type"

  private val actionKey = "action"

  private val timestampKey = "timestamp"

  private val formVersionKey = "form_version"

  /**
   * Null before attach and after detach.
   */
  private var view: ConsentView? = null
  /**
   * Starts at Consent; action 2 switches it to Refusal and action 3 switches it back.
   */
  private var consentStatus = ConsentStatus.Consent

  private enum class ConsentStatus {
    Consent,
    Refusal,
  }

  /**
   * Returns true only when the stored value changes, which is when callers upload. A missing key
   * reads as false, so saveConsent(false) on a fresh install stores nothing and returns false.
   */
  private fun saveConsent(hasConsent: Boolean): Boolean {
    if (hasConsent() == hasConsent) {
      return false
    }

    pref.edit()
      .putBoolean("key_gdpr_agreement", hasConsent)
      .putLong("pref_gdpr_timestamp_updated_consent", System.currentTimeMillis().div(1000))
      .apply()
    return true
  }

  /**
   * Produces {"consents":[{"type":"device","action":"accept" or
   * "decline","timestamp":…,"form_version":…}]}, where form_version is today's date in the default
   * locale.
   */
  private fun buildConsentData(hasConsent: Boolean, updatedConsentTime: Long): JsonObject {
    val json = JsonObject()
    val consents = JsonArray()
    val consent = JsonObject()
    val formVersion =
      SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    val actionValue = if (hasConsent) "accept" else "decline"

    consent.addProperty(typeKey, "device")
    consent.addProperty(actionKey, actionValue)
    consent.addProperty(timestampKey, updatedConsentTime)
    consent.addProperty(formVersionKey, formVersion)
    consents.add(consent)
    json.add("consents", consents)
    return json
  }

  /**
   * attach and detach call this and throw off the main thread.
   */
  private fun assertUiThread() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw IllegalThreadStateException(
        String.format(
          "Should run in UI thread, %s",
          Thread.currentThread()
        )
      )
    }
  }

  private val disposables = CompositeDisposable()
  private val consentCallback: (JSONObject) -> Unit = { InMobiConsent.updateGDPRConsent(it) }

  /**
   * Throws if attach was never called or detach runs twice.
   */
  fun detach() {
    assertUiThread()
    disposables.clear()
    view!!.dismissOverlay()
    view = null
  }

  /**
   * For example, (true, false) gives {"gdpr":1,"gdpr_consent_available":"false"}.
   */
  private fun buildConsentJsonPair(isEUContries: Boolean, agree: Boolean): JSONObject {
    return JSONObject()
      .put("gdpr", isEUContries.booleanToInt())
      .put("gdpr_consent_available", agree.booleanToString())
  }

  @SuppressLint("CheckResult")
  private fun sendConsentTimestamp() {
    val currentConsent = hasConsent()
    val prefTimestamp = pref.getLong("pref_gdpr_timestamp_updated_consent", -1)
    val sendingServerTimestamp = pref.getLong("pref_gdpr_timestamp_sending_to_server", -1)
    // Uploads only if a change was ever stored and the last upload is not later; with change time
    // 1700 and no upload (-1), -1 <= 1700 sends.
    if (prefTimestamp != -1L && sendingServerTimestamp <= prefTimestamp) {
      // Taken before the request and stored only on success, so it marks when this upload began.
      val sendingTimestamp = System.currentTimeMillis().div(1000)
      val consentApi = ServiceLocator.getQualified(
        Retrofit::class.java,
        pcRetrofit
      )
        .create(ConsentApi::class.java)
      // The request body is built on the worker thread with the latest stored timestamp
      Single.fromCallable {
        buildConsentData(
          currentConsent,
          pref.getLong("pref_gdpr_timestamp_updated_consent", -1)
        )
      }
        .flatMap { consentData -> consentApi.postConsents(consentData) }
        .subscribeOn(workerScheduler)
        .doOnError { e -> print(e) }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ res ->
          if (res == "true") {
            // Only a response equal to "true" is recorded; anything else leaves the old time, so
            // the next call retries.
            pref.edit()
              .putLong(
                "pref_gdpr_timestamp_sending_to_server",
                sendingTimestamp
              )
              .apply()
          }
        }, { e -> print(e) })
    }
  }

  fun attach(view: ConsentView) {
    assertUiThread()
    this.view = view
    // Action codes 1, 2 and 3 are handled, others are ignored, and the subscription goes into
    // disposables so detach cancels it.
    disposables.add(view.getActionObservable().observeOn(uiScheduler).subscribe { action ->
      when (action) {
        // accept
        1 -> {
          if (saveConsent(true)) {
            sendConsentTimestamp()
          }

          application.applyAgreement(true)
          this.view!!.dismissOverlay()
          this.view!!.closeScreen()
          consentCallback(buildConsentJsonPair(isEUContries = true, agree = true))
          eventSender.tapGdprConsentButton("agree")
        }
        // decline
        2 -> {
          if (saveConsent(false)) {
            sendConsentTimestamp()
          }

          application.applyAgreement(false)
          this.view!!.dismissOverlay()
          this.view!!.showRefusalForm()
          eventSender.tapGdprConsentButton("disagree")
          eventSender.showGdprRefusal()
          // Declining also deletes this app's Firebase installation.
          FirebaseInstallations.getInstance().delete()
          consentCallback(buildConsentJsonPair(isEUContries = true, agree = false))
          consentStatus = ConsentStatus.Refusal
        }
        // back to consent
        3 -> {
          this.view!!.dismissOverlay()
          // The form is given the currently stored choice.
          this.view!!.showConsentForm(hasConsent())
          eventSender.showGdprConsent()
          eventSender.gdprBackToConsent()
          consentStatus = ConsentStatus.Consent
        }
      }
    })
  }

  fun hasConsent(): Boolean {
    return pref.getBoolean("key_gdpr_agreement", false)
  }

  /**
   * Returns true when no consent is stored, otherwise whatever dismissOverlay returns.
   */
  fun shouldShowView(): Boolean {
    if (hasConsent()) {
      return view!!.dismissOverlay()
    }

    return true
  }

  fun refreshView() {
    when (consentStatus) {
      ConsentStatus.Consent -> {
        view!!.showConsentForm(hasConsent())
        eventSender.showGdprConsent()
        // Reopening the consent form this way also logs a withdraw event.
        eventSender.gdprWithdraw()
      }
      ConsentStatus.Refusal -> view!!.showRefusalForm()
    }
  }

  fun initialize() {
    val isEUCountry = RegionChecker.isEuCountry(Locale.getDefault().country)
    // Reports the stored consent choice first, for every region.
    consentCallback(buildConsentJsonPair(isEUContries = isEUCountry, agree = hasConsent()))

    // The region comes from the default locale's country, and the remote flag must also be on;
    // otherwise the screen closes at once.
    if (isEUCountry && config.currentConfig.getBoolean("gdpr_consent")) {
      sendConsentTimestamp()
      // A stored acceptance skips both forms.
      if (hasConsent()) view!!.closeScreen() else {
        when (consentStatus) {
          ConsentStatus.Consent -> {
            view!!.showConsentForm(hasConsent())
            eventSender.showGdprConsent()
          }
          ConsentStatus.Refusal -> view!!.showRefusalForm()
        }
      }
    } else {
      view!!.closeScreen()
    }
  }
}
