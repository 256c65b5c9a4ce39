/*
 * Runs one in-app purchase for the SKU passed in the intent and reports the outcome to the caller
 * as an activity result. onCreate reads the product type, starts an owned-purchases query, and
 * then either finishes at once when the SKU is empty or starts the purchase chain. That chain
 * loads the product details, records the price, launches the billing flow, verifies the signature,
 * refreshes owned items and marks the user as paid. Errors come back as PurchaseFailedState
 * subclasses or as other throwables, and handleFailure routes them to a toast, a dialog or an
 * immediate finish.
 */
package com.garviria.renrenex.purchase.iap

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import ac.ProductType
import com.android.billingclient.api.Purchase
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.PromotionSource
import com.garviria.renrenex.purchase.PurchaseLayouts
import com.garviria.renrenex.purchase.PurchaseStrings
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.ServiceLocator
import com.garviria.util.config.AdderMenuPrefs
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.util.rxutil.runWhenEqual
import app.extras.ActivityParcelableExtra
import app.extras.StringExtraDelegate
import io.reactivex.disposables.CompositeDisposable
import logging.EventLogger

class IapDelegateActivity : androidx.appcompat.app.AppCompatActivity() {

	private val product by StringExtraDelegate("key_sku", "")
	private val from by StringExtraDelegate("params_from_where", "")
	private val querys by ActivityParcelableExtra("key_querys", Bundle())
	/**
	 * Stays Purchase until readSkuType runs in onCreate, so it must be read before purchase() uses
	 * it for details and price.
	 */
	private var skuType: ProductType = ProductType.Purchase
	/**
	 * Set inside the product-details step. It stays 0 if that step never emits, and it is sent as
	 * a string in analytics.
	 */
	private var price = 0f

	private val config: AdderMenuPrefs by lazy { ServiceLocator.get(AdderMenuPrefs::class.java) }
	private val iabHelper: PCIabHelper by lazy { ServiceLocator.get(PCIabHelper::class.java) }
	private val repository: PurchaseRepository by lazy { ServiceLocator.get(PurchaseRepository::class.java) }
	private val logger: EventLogger = ServiceLocator.get(EventLogger::class.java)
	private val analytics: AnalyticsEvents = ServiceLocator.get(AnalyticsEvents::class.java)
	private val disposables = CompositeDisposable()

	/**
	 * These are exceptions so they can travel down the Rx error channel, where handleFailure
	 * matches on their class.
	 */
	sealed class PurchaseFailedState : IllegalStateException() {
		class CANCEL : PurchaseFailedState()
		class REGULAR_FAIL : PurchaseFailedState()
		class VERIFICATION_FAIL : PurchaseFailedState()
		class NO_INTERNET : PurchaseFailedState()
		class OWNED_ITEM : PurchaseFailedState()
		class GOOGLE_PLAY_CONNECTION_FAIL : PurchaseFailedState()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(PurchaseLayouts.activity_iap_delegate)

		readSkuType()
		queryPurchases()

		// Without a key_sku extra the default is "", so the activity finishes cancelled without
		// contacting billing.
		if (product.isEmpty()) {
			finishWithResult(false)
		} else {
			purchase(product)
		}
	}

	private fun markPaidUser() {
		// Every product sets is_paid_user, and only the watermark SKU also writes the watermark
		// unlock flag.
		if (product == "com.garviria.renrenex.watermark") unlockWatermark()
		config.writeBoolean("is_paid_user", true)
	}

	private fun verifyPurchase(purchase: Purchase): Boolean {
		// A bad signature throws instead of returning false, so the map step only ever emits true.
		if (!EraseAddManipulation.verify(appName, purchase.originalJson, purchase.signature)) {
			throw PurchaseFailedState.VERIFICATION_FAIL()
		} else {
			return true
		}
	}

	private val appName: String
		get() = when {
			"beta".equals(PurchaseFlavor.flavor, ignoreCase = true) -> getString(PurchaseStrings.app_name_beta)
			"picparty".equals(PurchaseFlavor.flavor, ignoreCase = true) -> getString(PurchaseStrings.app_name_picparty)
			else -> getString(PurchaseStrings.app_name_grid)
		}

	private fun queryPurchases() {
		// The disposable is kept so that onDestroy clears it along with the purchase chain.
		disposables.add(iabHelper.queryPurchases(ProductType.Purchase).subscribe())
	}

	private fun showOwnedToast() {
		Toast.makeText(this, PurchaseStrings.item_already_owned, Toast.LENGTH_SHORT).show()
	}

	private fun reportPurchase() {
		val skus = iabHelper.getOwnedProductIds()

		repository.updateItems(skus.toList()).subscribe()

		if (product == "com.garviria.renrenex.watermark") {
			analytics.watermarkPurchaseSucceeded()
			// The count argument is one more than the owned ids, so two owned ids give "3".
			analytics.purchasedProduct(
				product,
				PromotionSource.Watermark.eventValue,
				(1 + skus.size).toString(),
				from,
				price.toString()
			)
		}
	}

	/*
	 * Google Play
	 */
	private fun purchase(product: String) {
		val observable = iabHelper.queryProductDetails(listOf(product), skuType)
			.map {
				// An empty details map makes error() throw a plain IllegalStateException, which
				// handleFailure treats as a regular failure.
				val skuDetail = (it.values.firstOrNull()
					?: error("Sku should not be null: $product"))
					.also { price = it.getPrice(skuType) }
				skuDetail
			}
			.flatMap { iabHelper.purchaseItem(this, it) }
			.map { verifyPurchase(it) }

		val single = observable.runWhenEqual(true) { reportPurchase() }
			.subscribeIoObserveMainSingle()
			.subscribe(
				{ onPurchaseSucceeded() },
				{ handleFailure(it) }
			)
		// Registered so that onDestroy drops the callbacks before they can touch a finished
		// activity.
		disposables.add(single)
	}

	private fun handleFailure(failState: Throwable) {
		failState.also {
			// Any throwable that is not a PurchaseFailedState shows the generic failure dialog, is
			// logged, and then finishes the activity right away.
			if (it !is PurchaseFailedState) {
				showFailDialog(PurchaseFailedState.REGULAR_FAIL())
				logger.logError(it)
				finishWithResult(false)
				return
			}
		}
		when (failState) {
			is PurchaseFailedState.OWNED_ITEM -> {
				showOwnedToast()
				markPaidUser()
				finishWithResult(true)
			}
			is PurchaseFailedState.CANCEL -> {
				finishWithResult(false)
			}
			else -> {
				// Other states are logged, and the activity stays open until the dialog's OK
				// button calls finishWithResult(false).
				logger.logError(failState)
				showFailDialog(failState as PurchaseFailedState)
			}
		}
	}

	private fun onPurchaseSucceeded() {
		markPaidUser()
		finishWithResult(true)
	}

	private fun unlockWatermark() {
		config.writeBoolean("pref_watermark_unlock", true)
	}

	private fun showFailDialog(result: PurchaseFailedState) {
		// CANCEL, VERIFICATION_FAIL and OWNED_ITEM all map to an empty message.
		val msg = when (result) {
			is PurchaseFailedState.GOOGLE_PLAY_CONNECTION_FAIL -> getString(PurchaseStrings.google_play_connection_fail)
			is PurchaseFailedState.REGULAR_FAIL -> getString(PurchaseStrings.purchase_failed)
			is PurchaseFailedState.NO_INTERNET -> getString(PurchaseStrings.no_internet)
			is PurchaseFailedState.CANCEL,
			is PurchaseFailedState.VERIFICATION_FAIL,
			-> ""
			else -> ""
		}

		IapDialog.create(
			null,
			content = msg,
			positiveText = getString(android.R.string.ok),
			onClick = { _, _ -> finishWithResult(false) }
		).show(supportFragmentManager, "can not bind iab helper")
	}

	override fun onDestroy() {
		super.onDestroy()
		disposables.clear()
	}

	private fun readSkuType() {
		// The int is used as an index into values(), so it must be a valid ordinal, as
		// createIntent writes it.
		skuType = intent?.getIntExtra("key_sku_type", ProductType.Purchase.ordinal)
			.let { ProductType.values()[it ?: ProductType.Purchase.ordinal] }
	}

	private fun finishWithResult(successful: Boolean) {
		if (successful) {
			// Only a success result carries the SKU, querys and origin back to the caller.
			val result =
				Intent("renrenex.intent.action.IAP_SUCCESS")
					.putExtra("key_sku", product)
					.putExtra("key_querys", querys)
					.putExtra("params_from_where", from)
			setResult(RESULT_OK, result)
		} else {
			setResult(RESULT_CANCELED)
		}
		finish()
	}

	companion object {
		fun createIntent(
			context: Context,
			appLevelFrom: EntryPoint,
			sku: String,
			productType: ProductType
		): Intent {
			// Sets no key_querys extra, so querys takes its default empty Bundle.
			return Intent(context, IapDelegateActivity::class.java)
				.putExtra("key_sku", sku)
				.putExtra("params_from_where", appLevelFrom.eventValue)
				.putExtra("key_sku_type", productType.ordinal)
		}
	}
}
