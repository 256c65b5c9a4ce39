/*
 * Fetches one bundle by product id with a GraphQL POST, extracts the data.bundle object and maps
 * it to PurchasableBundle with Gson. The request runs inside Single.fromCallable, so nothing is
 * sent until the Single is subscribed.
 */
package com.garviria.renrenex.content.store.repository

import com.garviria.renrenex.bundle.model.PurchasableBundle
import com.garviria.util.rxutil.subscribeIoSingle
import com.google.gson.Gson
import io.reactivex.Single
import app.network2.StoreApi
import org.json.JSONObject
import retrofit2.Retrofit

/**
 * Fetches a single bundle by its product id.
 */
class PurchasableBundleRepository(
	private val gson: Gson,
	retrofit: Retrofit,
) : PurchasableBundleSource {
	private val api: StoreApi = retrofit.create(StoreApi::class.java)

	override fun getBundle(productId: String): Single<PurchasableBundle> =
		Single.fromCallable {
			val query =
				"{ bundle(product_id: \"$productId\") { product_id type is_new_bundle price is_free " +
					"is_purchasable is_subscribable title description thumb_url install_source_url } }"
			// A null body becomes an empty string, which JSONObject rejects with JSONException. A
			// missing data or bundle key also throws, and fromCallable delivers either failure as
			// onError.
			val json =
				JSONObject(
					api.postGraphql(query).execute().body().orEmpty(),
				).getJSONObject("data").getJSONObject("bundle").toString()
			gson.fromJson<PurchasableBundle>(
				json,
				PurchasableBundle::class.java,
			)
		}.subscribeIoSingle()
}
