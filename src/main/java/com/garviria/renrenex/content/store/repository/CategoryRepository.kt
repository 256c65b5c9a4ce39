/*
 * Supplies store categories and their bundles from two backends: GraphQL queries for category
 * lists and category bundle pages, and REST calls for offset-paged tag bundles. Category lists and
 * first-page category bundles go through Store5 in-memory caches that expire ten minutes after
 * writing, filled by fetchers running on the IO dispatcher, and the Rx-facing methods wrap cache
 * reads in rxSingle. Both bundle paths drop bundles that fail inAppPurchasableFilter, then block
 * on purchaseRepository.queryPrices to attach prices before conversion. Page results carry the
 * category or tag title under the "name" key.
 */
package com.garviria.renrenex.content.store.repository

import com.garviria.renrenex.api.model.dto.RestfulCategoryListResponse
import com.garviria.renrenex.api.model.dto.RestfulContentBundleResponse
import com.garviria.renrenex.bundle.model.BundleType as ProductType
import com.garviria.renrenex.bundle.model.PurchasableBundle
import com.garviria.renrenex.content.store.domain.BundleFilter
import com.garviria.renrenex.purchase.iap.repository.PurchaseRepository
import com.garviria.renrenex.util.LocaleProvider
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logWarning
import com.garviria.util.debug.tag
import com.google.gson.Gson
import io.reactivex.Single
import java.io.IOException
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxSingle
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.impl.extensions.get
import kotlinx.coroutines.withContext
import app.network2.StoreApi
import app.network2.executeGraphql
import org.json.JSONArray
import org.json.JSONObject
import queries.GraphqlQueries
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import storemodel.BundleType
import app.store.Category
import app.store.StoreBundle
import app.store.StoreBundlesInCategory

class CategoryRepository(
    private val gson: Gson,
    private val inAppPurchasableFilter: BundleFilter,
    private val purchaseRepository: PurchaseRepository,
    retrofit: Retrofit
) : TagBundleRepository {
    private val api = retrofit.create(StoreApi::class.java)

    /**
     * Keyed by the requested count with a maximum size of one, so asking for a different count
     * evicts the previously cached list.
     */
    private val categoryListCache =
        StoreBuilder
            .from(createCategoryListFetcher())
            .cachePolicy(
                MemoryPolicy.builder<Int, List<Category>>()
                    .setMaxSize(1)
                    .setExpireAfterWrite(10.minutes)
                    .build()
            )
            .build()

    /**
     * Two entries fit exactly the two keys built in this class, popular stickers and popular
     * backgrounds, so both can stay cached together.
     */
    private val bundleListCache =
        StoreBuilder
            .from(createCategoryBundleListFetcher())
            .cachePolicy(MemoryPolicy.builder<CategoryBundleKey, StoreBundlesInCategory>().setMaxSize(2).setExpireAfterWrite(10.minutes).build())
            .build()

    /**
     * Loads only the first page, with no cursor and no size, so cached results never include later
     * pages.
     */
    private fun createCategoryBundleListFetcher() =
        Fetcher.of { key: CategoryBundleKey ->
            return@of withContext(Dispatchers.IO) {
                logDebug(
                    TAG,
                    msg = "Fetching category bundle list with key: $key"
                )
                val category = Category.fromKey(key.categoryKey)
                val result = fetchBundleListPage(category, key.graphQLBundleType, null, null)
                // The missing-category branch of fetchBundleListPage sets no "name", so the
                // category key is used as the title in that case.
                val name = (result["name"] as? String) ?: key.categoryKey
                return@withContext StoreBundlesInCategory(name, result.data)
            }
        }

    private fun createCategoryListFetcher() =
        Fetcher.of { count: Int ->
            return@of withContext(Dispatchers.IO) {
                logDebug(TAG, "Fetching category list with count: $count")
                // Any missing JSON key makes org.json throw a JSONException, which fails the fetch
                // instead of yielding a partial list.
                return@withContext GraphqlQueries
                    .getCategoryListQuery(count)
                    .let(api::executeGraphql)
                    .let(::JSONObject)
                    .getJSONObject("data")
                    .getJSONObject("category_list")
                    .getJSONArray("edges")
                    .let { edges: JSONArray ->
                        val size = edges.length()
                        ArrayList<Category>().apply {
                            for (i in 0 until size) {
                                val node = (edges[i] as JSONObject).getJSONObject("node")
                                // Each edge's node is re-serialized to a string so Gson can map it
                                // onto Category.
                                add(gson.fromJson(node.toString(), Category::class.java))
                            }
                        }.toList()
                    }
            }
        }

    /**
     * Runs synchronously through Retrofit's execute(), so the caller's thread blocks for the
     * network call and for the price query.
     */
    @Throws(IOException::class)
    override fun getBundlePage(
        tagId: String,
        productType: ProductType,
        limit: Int,
        offset: Long
    ): DataWithLoadMoreInfo<StoreBundle> {
        // Only the Background type uses the background endpoint; every other product type goes to
        // the sticker endpoint.
        val response: Response<RestfulCategoryListResponse<RestfulContentBundleResponse>> = if (productType == ProductType.Background) {
            api.getTagBackgroundBundles(
                tagId = tagId, countryCode = LocaleProvider.Default.getLocale(),
                limit = limit, offset = offset
            )
                .execute()
        } else {
            api.getTagStickerBundles(
                tagId = tagId, countryCode = LocaleProvider.Default.getLocale(),
                limit = limit, offset = offset
            )
                .execute()
        }

        // A non-2xx response surfaces as HttpException instead of an empty page.
        if (!response.isSuccessful) throw HttpException(response)

        return response.body()?.let {
            val title = it.tagName

            val totalStickerCount = it.totalCount
            val nextPageStickerCount = offset + limit

            // Paging is offset-based: with offset 40 and limit 20, a total of 55 gives 60 >= 55
            // and no next page, while a total of 100 gives a next page with endCursor "60".
            val info = if (nextPageStickerCount >= totalStickerCount) {
                LoadMoreInfo.default
            } else {
                LoadMoreInfo(
                    hasNextPage = true,
                    endCursor = nextPageStickerCount.toString()
                )
            }

            val bundles = it.items.filter { bundle ->
                inAppPurchasableFilter.matches(bundle)
            }

            // blockingGet waits for the price query and rethrows its error, which propagates out
            // of getBundlePage.
            val priceList = purchaseRepository.queryPrices(bundles).blockingGet()
            val productBundles = bundles.fromResponses(
                emptySet(),
                priceList,
                productType
            )
            return@let DataWithLoadMoreInfo(
                data = productBundles,
                loadMoreInfo = info
            ).apply {
                set("name", title)
            }
        } ?: return DataWithLoadMoreInfo.emptyNoMore()
    }

    /**
     * The count is the cache key, so repeated calls with the same count within ten minutes reuse
     * the cached list.
     */
    override fun getPopularProducts(count: Int): Single<List<Category>> =
        rxSingle(Dispatchers.IO) { categoryListCache.get(count) }

    override fun getAllBundles(): Single<List<StoreBundle>> = rxSingle(Dispatchers.IO) {
        val key = CategoryBundleKey(Category.popular.key, BundleType.STICKERS)
        bundleListCache.get(key).bundles
    }

    override fun getFeaturedBundles(): Single<List<StoreBundle>> = rxSingle(Dispatchers.IO) {
        val key = CategoryBundleKey(Category.popular.key, BundleType.BACKGROUNDS)
        bundleListCache.get(key).bundles
    }

    /**
     * The pager gets this repository as its data source, together with the tag and product type.
     */
    override fun getBundlePager(
        tagId: String,
        productType: ProductType
    ): TagStickerListLiveData =
        TagStickerListLiveData(tagId, productType, this)

    private fun fetchBundleListPage(
        category: Category,
        bundleType: BundleType,
        after: LoadMoreInfo?,
        size: Int?
    ): DataWithLoadMoreInfo<StoreBundle> {
        // When no previous page is given, the cursor is sent as an empty string.
        val antecedentCursor = after?.endCursor ?: ""

        // Gets [size] number of [bundleType] bundles in the [category], after the [antecedentCursor].
        val getCategoryBundleListQuery: String =
            GraphqlQueries.getCategoryBundleListQuery(
                categoryKey = category.key,
                bundleType = bundleType.name,
                size = size,
                antecedentCursor = antecedentCursor
            )

        val getAuthorQuery: String = GraphqlQueries.getAuthorQuery()

        // Both queries go in one request separated by a newline; only data.category is read from
        // the result.
        val query = "$getCategoryBundleListQuery\n$getAuthorQuery"
        val response = api.executeGraphql(query)
        val bundleList = mutableListOf<PurchasableBundle>()
        // When the response has no "category" object, the let block is skipped and execution falls
        // through to the warning and empty page below.
        JSONObject(response)
            .getJSONObject("data")
            .takeIf { it.has("category") }
            ?.let { outerJson ->
                val outerJsonGet = outerJson.getJSONObject("category")

                val name = outerJsonGet.getString("name")
                val jsonGet = outerJsonGet.getJSONObject("bundles")

                val dataList = jsonGet.getJSONArray("edges")
                for (i in 0 until dataList.length()) {
                    val bundle =
                        (dataList[i] as JSONObject).getJSONObject("node")

                    bundleList.add(
                        Gson().fromJson(
                            bundle.toString(),
                            PurchasableBundle::class.java
                        )
                    )
                }

                // pageInfo is mapped by Gson onto LoadMoreInfo, so its JSON field names must match
                // that class's fields.
                val nextCursor = jsonGet.getJSONObject("pageInfo")
                val loadMoreInfo = Gson().fromJson(
                    nextCursor.toString(),
                    LoadMoreInfo::class.java
                )

                val bundles =
                    bundleList.filter { bundle -> inAppPurchasableFilter.matches(bundle) }
                // Prices are requested only for bundles that passed the filter, which is also the
                // set converted to StoreBundle.
                val priceList = purchaseRepository.queryPrices(bundles).blockingGet()
                val productBundles = bundles.toStoreBundles(priceList)
                // The labeled return exits fetchBundleListPage itself, so the fallback below runs
                // only when the category is absent.
                return@fetchBundleListPage DataWithLoadMoreInfo(
                    data = productBundles,
                    loadMoreInfo = loadMoreInfo!!
                )
                    .apply {
                        set("name", name)
                    }
            }
        // Missing categories are logged rather than thrown, and the caller gets an empty page that
        // reports no next page.
        logWarning(TAG, msg = "No category data found for category key: ${category.key}")
        return DataWithLoadMoreInfo(
            data = emptyList(),
            loadMoreInfo = LoadMoreInfo.default
        )
    }

    companion object {
        private val TAG = "CategoryRepository".tag
    }
}
