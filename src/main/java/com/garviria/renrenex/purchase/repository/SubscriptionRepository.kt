/*
 * Tracks a user's one-time purchases and subscription through the billing helper, caches the
 * results in SharedPreferences and publishes them through RxJava relays paired with LiveData.
 * reset() drives the flow: it re-emits any subscription already held, then syncs purchase history,
 * falling back to the cached id set on failure, and then syncs the subscription. A subscription
 * receipt is posted to the backend whenever its MD5 digest differs from the cached one. A
 * successful response stores that digest, and a non-empty digest counts as subscribed when no live
 * status exists yet. A debug preference level can force the status to subscribed or unsubscribed.
 */
package com.garviria.renrenex.purchase.repository

import ac.ProductType
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import billing.query.PurchaseApi
import com.android.billingclient.api.Purchase
import com.garviria.renrenex.purchase.iap.PCIabHelper
import com.garviria.renrenex.purchase.subscription.PcSubscription
import com.garviria.util.ServiceLocator
import com.garviria.util.StringEncoder
import com.garviria.util.config.AdderMenuPrefs
import com.garviria.util.isNotNullOrEmpty
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.retryWithDelay
import com.garviria.util.rxutil.subscribeIoSingle
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import logging.EventLogger
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import com.jakewharton.rxrelay2.BehaviorRelay
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit

/**
 * defaultPreference holds the receipt digest, the latest product id and the debug level, while
 * cachePreference holds only the purchase history set.
 */
class SubscriptionRepository(
  val defaultPreference: SharedPreferences,
  val cachePreference: SharedPreferences,
  private val userSetting: AdderMenuPrefs,
  val retrofit: Retrofit,
  private val gson: Gson,
  val iLogEvent: EventLogger,
) : PurchaseRepository {

  /**
   * Whether the watermark purchase is unlocked.
   * Set to true once the purchase history contains the watermark item
   * or the user setting unlocks it.
   */
  private val purchaseStatusSubject = BehaviorRelay
    .createDefault(false)

  /**
   * Live counterpart of [purchaseStatusSubject].
   */
  private val subscribedLiveData = MutableLiveData(false)

  /**
   * User subscription status subject.
   * If the user is VIP through the latest Subscription receipt.
   */
  private val subscriptionStatusSubject: BehaviorRelay<Boolean> = BehaviorRelay.create()

  /**
   * Mirror of subscriptionStatusSubject exposed as isVip; it starts at false while the relay
   * starts empty, so only the relay can tell "not yet known" apart from "not subscribed".
   */
  private val subscriptionStatusLiveData = MutableLiveData(false)

  /**
   * Has no initial value, so subscribers see nothing until the first syncPurchaseHistory
   * completes.
   */
  private val purchaseHistorySubject: BehaviorRelay<List<String>> = BehaviorRelay.create()
  private val purchaseHistoryLiveData = MutableLiveData<List<String>>()

  /**
   * Subscription of this App.
   * If not null then the user is now VIP of this device.
   */
  private val subscriptionSubject = BehaviorRelay.create<Opt<PcSubscription>>()

  /**
   * The Retrofit proxies are built on first use, so constructing the repository creates no API
   * objects.
   */
  private val iapApiLazy = lazy { retrofit.create(TransactionApi::class.java) }
  private val billingApiLazy = lazy { retrofit.create(PurchaseApi::class.java) }

  private val billingApi get() = billingApiLazy.value
  private val subscriptionApi get() = iapApiLazy.value

  /**
   * Micro debugger for input debug status.
   *
   * 0 : normal
   * 1 : subscribed user
   * 2 : unsubscribed user
   */
  private val debugSubscriptionUserLevel: Int
    get() = defaultPreference.getInt(DEBUG_SUBSCRIPTION_USER_LEVEL, 0)

  /**
   * Recomputes whenever either source changes, but MediatorLiveData only observes its sources
   * while it has active observers.
   */
  private val subscribedMergedLiveData = MediatorLiveData<Boolean>()
    .also { mediatorLiveData ->

      val onUpdateMediatorLiveData: Observer<Boolean> = Observer {

        val subscriptionProcessing = subscribedLiveData.value ?: false
        val refreshProData = subscriptionStatusLiveData.value ?: false

        // hasPurchases() reads the same two LiveData values, so the result is true only when both
        // are false: false/false gives true, and either one true gives false.
        mediatorLiveData.setValue(
          hasPurchases() &&
            !subscriptionProcessing &&
            !refreshProData
        )
      }

      mediatorLiveData.addSource(subscribedLiveData, onUpdateMediatorLiveData)
      mediatorLiveData.addSource(subscriptionStatusLiveData, onUpdateMediatorLiveData)
    }

  /**
   * refreshSubscriptionState runs first so a subscription from an earlier sync is re-emitted at
   * once; both syncs then run asynchronously and their results arrive later.
   */
  override fun reset() {
    refreshSubscriptionState()
    syncPurchaseHistory()
    syncSubscription()
  }

  override val isLoading: LiveData<Boolean> get() = subscribedMergedLiveData

  override val isVip: LiveData<Boolean> get() = subscriptionStatusLiveData

  /**
   * computeIsSubscribed runs on each subscription, not when the Single is created, so every
   * subscriber sees the current relay, cache and debug values.
   */
  override fun queryVipStatus(): Single<Boolean> =
    Single.fromCallable<Boolean> { computeIsSubscribed() }

  /**
   * If VIP status has changed.
   */
  override val isVipChanges: Observable<Boolean> get() =
    purchaseStatusSubject.distinctUntilChanged()

  /**
   * For example, ["a", "b"] is sent as {"avc": ["a", "b"]}; nothing is sent until the returned
   * Completable is subscribed.
   */
  override fun updateItems(items: List<String>): Completable {
    val avcIds = JsonArray().apply {
      items.forEach {
        add(it)
      }
    }
    val body = JsonObject().apply {
      add("avc", avcIds)
    }
    return billingApi.reportPurchase(body)
  }

  override val isPurchasing: LiveData<Boolean> get() = subscribedLiveData

  override val purchasedItemsChanges: Observable<List<String>> get() = purchaseHistorySubject

  override val purchasedItems: LiveData<List<String>> get() = purchaseHistoryLiveData

  /**
   * True only when isVip and isPurchasing are both false or unset.
   */
  override fun hasPurchases(): Boolean {
    val vipStatus = isVip.value ?: false
    val isPurchasing = isPurchasing.value ?: false
    return !vipStatus && !isPurchasing
  }

  override val subscription: PcSubscription?
    get() = subscriptionSubject.value?.valueOrNull

  override val subscriptionChanges: Observable<Boolean> get() =
    subscriptionStatusSubject.distinctUntilChanged()

  fun verifySubscription(subscription: PcSubscription?) {
    // An unacknowledged subscription is skipped, so its digest is never cached and isDigestChanged
    // keeps returning true on every sync.
    if (subscription == null || subscription.isAcknowledged) {
      // submit the receipt to the backend
      val body = buildReceiptBody(subscription?.originalJson)
      // The digest is cached only for a 2xx response; other responses leave it unchanged, so the
      // next sync submits again. A null subscription caches an empty digest.
      subscriptionApi.submitReceipt(body).subscribeIoSingle()
        .subscribe(
          { response: Response<ResponseBody> ->
            if (response.isSuccessful) {
              // cache Purchase verification state if success
              cacheSubscriptionDigest(subscription)
            }
          },
          { e: Throwable ->
            iLogEvent.logError(e)
          }
        )
    }
  }

  private fun buildReceiptBody(rawReceiptJson: String?): JsonObject {
    // Gson returns null for a null string, so a null subscription sends no receipt object under
    // "receipt_data".
    val receipt = gson.fromJson<JsonObject>(rawReceiptJson, JsonObject::class.java)
    return JsonObject().apply {
      add("receipt_data", receipt)
    }
  }

  /**
   * The live relay value wins; the cached digest is consulted only before the first
   * setSubscriptionState.
   */
  private fun computeIsSubscribed(): Boolean {
    // if subscriptionStatusSubject not available, check cached one
    var subscribed = subscriptionStatusSubject.value
      ?: defaultPreference.getString(CACHED_SUBSCRIPTION_DIGEST, "").isNotNullOrEmpty()

    // Debug levels 1 and 2 override the computed value; any other stored level leaves it
    // unchanged.
    subscribed = when (debugSubscriptionUserLevel) {
      1 -> true
      2 -> false
      else -> subscribed
    }
    return subscribed
  }

  // region syncPurchaseHistory
  private fun syncPurchaseHistory() {
    // The helper is looked up through ServiceLocator when this runs. If the query still fails
    // after retrying, the cached ids are emitted instead, so subscribers still get a list.
    getPCIabHelper(lazy { ServiceLocator.get(PCIabHelper::class.java) })
      .queryPurchases(ProductType.Purchase)
      .retryWithDelay(3, 100, onUpdateError, onUpdateRetriesError)
      .map(PurchaseIdMapper)
      .doOnSuccess {
        // Stored as a set, so the order and duplicate ids of the queried list are lost in the
        // cached copy.
        cachePreference.edit {
          putStringSet(PURCHASE_HISTORY_CACHE, it.toSet())
        }
      }
      .onErrorResumeNext { fetchPurchaseHistory() }
      .subscribe { purchasedIdList: List<String> ->
        purchaseHistorySubject.accept(purchasedIdList)
        // postValue delivers on the main thread later, so this can run from the background thread
        // that completes the query.
        purchaseHistoryLiveData.postValue(purchasedIdList)
        // Called after publishing the list, so the watermark unlock follows the list that
        // subscribers just received.
        updateWatermarkPurchase(purchasedIdList)
      }
  }

  private fun getPCIabHelper(iabHelper: Lazy<PCIabHelper>): PCIabHelper = iabHelper.value

  private fun fetchPurchaseHistory(): Single<List<String>> =
    Single.fromCallable {
      readPurchaseHistoryCache()
    }

  private fun readPurchaseHistoryCache(): List<String> {
    // A missing key yields an empty list, never null.
    val historyCache = cachePreference.getStringSet(PURCHASE_HISTORY_CACHE, null)
    return historyCache?.toList() ?: listOf()
  }

  private val onUpdateError = { e: Throwable ->
    iLogEvent.logError(
      FailToUpdateIapStatusException(
        "failed to update iap status",
        e
      )
    )
  }

  /**
   * The message quotes IAP_STATUS_RETRIES while the retry calls pass a literal 3, so the two must
   * be changed together.
   */
  private val onUpdateRetriesError = { e: Throwable ->
    iLogEvent.logError(
      FailToUpdateIapStatusException(
        "failed to update iap status after $IAP_STATUS_RETRIES retries",
        e
      )
    )
  }

  /**
   * This method will set preset iap subject
   * if iap ary contains [WATERMARK_PURCHASE] or the user setting unlocks the watermark.
   */
  private fun updateWatermarkPurchase(purchasedIdList: List<String>) {
    // The user setting unlocks the watermark even when the purchase list lacks the item.
    val containsWatermark = purchasedIdList.contains(WATERMARK_PURCHASE) || userSetting.getWatermarkUnlock()

    if (!containsWatermark) return

    // Only ever sets true; nothing in this class sets these back to false.
    purchaseStatusSubject.accept(true)
    subscribedLiveData.postValue(true)
  }

  private object PurchaseIdMapper : Function1<List<Purchase>, List<String>> {
    /**
     * Flattens each purchase's product ids, e.g. purchases with ["a", "b"] and ["c"] give ["a",
     * "b", "c"].
     */
    override fun invoke(purchases: List<Purchase>) = purchases.map { it.products }.flatten()
  }

  // endregion

  private fun cacheSubscriptionDigest(subscription: PcSubscription?) {
    // A null subscription stores an empty digest, which computeIsSubscribed reads as not
    // subscribed.
    val digest = subscription?.let { StringEncoder.md5Hex(it.originalJson) } ?: ""
    defaultPreference.edit {
      putString(CACHED_SUBSCRIPTION_DIGEST, digest)
    }
  }

  private fun syncSubscription() {
    // On final failure doOnError sets the status from the debug level or the cached digest; the
    // success path below runs only when the query succeeds.
    getPCIabHelperForSubscription(lazy { ServiceLocator.get(PCIabHelper::class.java) })
      .queryPurchases(ProductType.Subscription)
      .retryWithDelay(3, 100, onUpdateError, onUpdateRetriesError)
      .doOnError {
        setSubscriptionState(
          when (debugSubscriptionUserLevel) {
            1 -> true
            2 -> false
            else -> defaultPreference.getString(CACHED_SUBSCRIPTION_DIGEST, "").isNotNullOrEmpty()
          }
        )
      }
      .subscribe { subscriptions ->
        // We only take the first subscription
        val subscription = subscriptions?.takeIf { it.isNotEmpty() }
          ?.map { PcSubscription.parse(it.originalJson) }
          ?.get(0)

        // Clears only when the product key was never written. Clearing writes "" under that key,
        // so later syncs skip this step.
        if (!hasLatestSubscriptionProduct() && subscription == null) {
          clearLatestSubscription()
        }

        // if the latest subscription is present, then subscribed to VIP
        subscriptionSubject.accept(Opt(subscription))
        // Must follow the relay update above, because refreshSubscriptionState reads
        // subscriptionSubject.
        refreshSubscriptionState()
        reportSubscription(subscription)

        // The digest check keeps the receipt from being re-posted on every sync once the backend
        // has accepted it.
        if (isDigestChanged(subscription)) {
          verifySubscription(subscription)
        }
      }
  }

  private fun getPCIabHelperForSubscription(iabHelper: Lazy<PCIabHelper>): PCIabHelper = iabHelper.value

  private fun hasLatestSubscriptionProduct(): Boolean {
    // A stored empty string still counts as present.
    return defaultPreference.contains(LATEST_SUBSCRIPTION_PRODUCT)
  }

  private fun clearLatestSubscription() {
    iLogEvent.setUserProperty("Active_subscriber", false.toString())
    iLogEvent.setUserProperty("Subscription_product_id", "")
    reportSubscriptionState(false, "")
    // Writing an empty string, rather than removing the key, makes hasLatestSubscriptionProduct
    // true from now on.
    defaultPreference.edit { putString(LATEST_SUBSCRIPTION_PRODUCT, "") }
  }

  private fun isDigestChanged(subscription: PcSubscription?): Boolean {
    // A missing cached value reads as "", so no subscription with no cache gives "" vs "" and no
    // change, while a new receipt against an empty cache gives a change.
    val currentDigest = subscription?.let { StringEncoder.md5Hex(it.originalJson) } ?: ""
    val cachedDigest = defaultPreference.getString(CACHED_SUBSCRIPTION_DIGEST, "")
    return currentDigest != cachedDigest
  }

  private fun reportSubscriptionState(isActiveSubscriber: Boolean, id: String) {
    mapOf(
      "Active_subscriber" to isActiveSubscriber.toString(),
      "Subscription_product_id" to id
    ).run { iLogEvent.logUserProperties(this) }
  }

  /**
   * Re-emits the subscription state from the latest subscription.
   */
  private fun refreshSubscriptionState() {
    // Returns without emitting until a sync has stored an Opt, so reset() before any sync leaves
    // the status unset.
    subscriptionSubject.value ?: return
    val isSubscribed = subscriptionSubject.value?.isPresent() ?: return
    val fakeIsSubscribed = when (debugSubscriptionUserLevel) {
      1 -> true
      2 -> false
      else -> isSubscribed
    }

    setSubscriptionState(fakeIsSubscribed)
  }

  private fun setSubscriptionState(newState: Boolean) {
    // The relay updates synchronously while the LiveData is posted, so Rx subscribers can see the
    // new state before LiveData observers do.
    subscriptionStatusSubject.accept(newState)
    subscriptionStatusLiveData.postValue(newState)
  }

  private fun reportSubscription(subscription: PcSubscription?) {
    // Skips an unacknowledged subscription; a null one is still reported as inactive.
    if ((subscription == null || subscription.isAcknowledged).not()) return

    val isActiveSubscriber = subscription != null

    iLogEvent.setUserProperty("Active_subscriber", isActiveSubscriber.toString())

    // Only an acknowledged subscription stores its productSku; the null case leaves any stored
    // product id unchanged.
    if (isActiveSubscriber && subscription != null) {
      val subscriptionProductId = subscription.productSku
      defaultPreference.edit { putString(LATEST_SUBSCRIPTION_PRODUCT, subscriptionProductId) }
      iLogEvent.setUserProperty("Subscription_product_id", subscriptionProductId)
    }

    val subscriptionProductId = subscription?.productSku ?: ""
    reportSubscriptionState(isActiveSubscriber, subscriptionProductId)
  }

  /**
   * Keys for shared preference.
   */
  companion object {
    private const val WATERMARK_PURCHASE = "com.garviria.renrenex.watermark"

    /**
     * Used only in the final-failure log message.
     */
    private const val IAP_STATUS_RETRIES = 3L

    /**
     * Digest of the last verified subscription receipt.
     * A non-empty value means the user is treated as subscribed.
     */
    const val CACHED_SUBSCRIPTION_DIGEST = "pref_key_cached_subscription_digest"

    /**
     * Holds the product id of the last acknowledged subscription, or "" once cleared.
     */
    const val LATEST_SUBSCRIPTION_PRODUCT = "pref_key_latest_subscription_product_id"

    /**
     * Cache of previously purchased iap items.
     */
    private const val PURCHASE_HISTORY_CACHE = "pref_key_purchase_history_cache"

    /**
     * Please refer to [debugSubscriptionUserLevel] for more details.
     */
    const val DEBUG_SUBSCRIPTION_USER_LEVEL = "pref_key_debug_subscription_user_2"
  }
}
