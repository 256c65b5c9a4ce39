/*
 * Serves template categories and per-category template pages by calling a Retrofit API and caching
 * the pages in three Store5 stores. Each store's fetcher runs a blocking RxJava call on
 * Dispatchers.IO and turns a query data class into a DataWithLoadMoreInfo page, which carries a
 * next-page flag and an offset cursor. The load-more data sources reach these stores through the
 * two suspend loader lambdas. Those lambdas read the store properties only when invoked, so the
 * stores can be declared after them. On top of the stores, the plain category list is memoized in
 * a field and per-category data sources are memoized in a map keyed by category id.
 */
package com.garviria.renrenex.api.repo.template

import com.garviria.renrenex.api.model.SingleCategoryTemplates
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.util.LocaleProvider
import com.garviria.util.android.AppHolder
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxSingle
import kotlinx.coroutines.withContext
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.impl.extensions.get
import retrofit2.Retrofit
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class TemplateRepositoryImpl(
    retrofit: Retrofit
) : TemplateRepository {
    private val api = retrofit.create(TemplateApi::class.java)
    /**
     * Stays null until a category load succeeds. A failed load leaves it null, so the next call
     * goes back to the store.
     */
    private var cachedCategories: List<TemplateCategory>? = null

    override fun getTemplateCategories(): Single<List<TemplateCategory>> {
        val categories = cachedCategories
        return if (categories != null) {
            Single.just(categories)
        } else {
            val loadSingle = rxSingle(Dispatchers.IO) {
                // Requests up to 300 categories from offset 0. The itemQuerySize of 0 is ignored,
                // because the without-items fetcher discards that component.
                categoryWithoutItemsDataStore.get(TemplateCategoryListQueryParamRestful(300, 0, 0))
            }
            loadSingle.map {
                it.data
            }.doOnSuccess {
                cachedCategories = it
            }
        }
    }

    override fun getTemplateCollageProjectById(
        templateProjectId: String,
        includeStruct: Boolean,
        dimension: Int?
    ): Single<TemplateProject> {
        return api.getTemplateCollageProject(templateProjectId, includeStruct = includeStruct, dimension = dimension)
            .map { it.template }
    }

    // 'key' is the category Id, not category index.
    private val categoryTemplatesCache = ConcurrentHashMap<String, TemplateSingleCategoryData>()

    // 'key' is the category Id, not category index.
    override fun getCategoryTemplates(categoryId: String): TemplateSingleCategoryData {
        // Returning the cached object means every caller for one category id shares the same
        // load-more state.
        val template = categoryTemplatesCache[categoryId]
        if (template != null) {
            return template
        }
        // Templates for a single category are loaded 20 per page.
        val templatesDataSource = TemplateSingleCategoryLoadMoreLiveData(templateListLoader, categoryId, 20)
        return TemplateSingleCategoryData(templatesDataSource, templatesDataSource.categoryName).also {
            categoryTemplatesCache[categoryId] = it
        }
    }

    /**
     * Routes load-more requests into singleCategoryDataStore. A repeat of the same id, size and
     * offset within the cache lifetime is answered from memory.
     */
    private val templateListLoader:
        suspend (
        categoryId: String,
        querySize: Int,
        offset: Int
        )
        -> DataWithLoadMoreInfo<TemplateModel> = { categoryId, querySize, offset ->
        singleCategoryDataStore.get(SingleCategoryTemplateListQueryParamRestful(categoryId, querySize, offset))
    }

    override fun categoryListLiveData(): LoadMoreLiveData<SingleCategoryTemplates> {
        // A new data source is built on every call, unlike getCategoryTemplates. Pages still come
        // from the shared categoryFetcher store.
        return TemplateCategoryLoadMoreLiveData(categoryListLoader, 20)
    }

    private val categoryListLoader: suspend (categoryQuerySize: Int, offset: Int) -> DataWithLoadMoreInfo<SingleCategoryTemplates> =
        { categoryQuerySize: Int, offset: Int ->
            withContext(Dispatchers.IO) {
                // Each category in the feed is requested with at most 20 preview templates.
                categoryFetcher.get(
                    TemplateCategoryListQueryParamRestful(
                        categoryQuerySize = categoryQuerySize,
                        itemQuerySize = 20,
                        offset = offset
                    )
                )
            }
        }

    private val singleCategoryDataStore: Store<SingleCategoryTemplateListQueryParamRestful, DataWithLoadMoreInfo<TemplateModel>> =
        StoreBuilder
            .from(createSingleCategoryFetcher())
            .cachePolicy(templateCache)
            .build()

    private val categoryFetcher: Store<TemplateCategoryListQueryParamRestful, DataWithLoadMoreInfo<SingleCategoryTemplates>> =
        StoreBuilder
            .from(createCategoryFetcher())
            .cachePolicy(categoryCache)
            .build()

    private val categoryWithoutItemsDataStore: Store<TemplateCategoryListQueryParamRestful, DataWithLoadMoreInfo<TemplateCategory>> =
        StoreBuilder
            .from(createCategoryWithoutItemFetcher())
            .cachePolicy(categoryWithoutItemsCache)
            .build()

    private fun createCategoryFetcher():
        Fetcher<TemplateCategoryListQueryParamRestful, DataWithLoadMoreInfo<SingleCategoryTemplates>> {
        // The lambda destructures the key by data class component order: categoryQuerySize,
        // itemQuerySize, offset.
        return Fetcher.of<TemplateCategoryListQueryParamRestful, DataWithLoadMoreInfo<SingleCategoryTemplates>> { (categoryQuerySize, itemQuerySize, offset) ->
            withContext(Dispatchers.IO) {
                fetchCategoryPage(categoryQuerySize, itemQuerySize, offset)
            }
        }
    }

    private fun createCategoryWithoutItemFetcher():
        Fetcher<TemplateCategoryListQueryParamRestful, DataWithLoadMoreInfo<TemplateCategory>> {
        return Fetcher.of<TemplateCategoryListQueryParamRestful, DataWithLoadMoreInfo<TemplateCategory>> { (querySize, _, offset) ->
            withContext(Dispatchers.IO) {
                fetchCategoriesWithoutItems(querySize, offset)
            }
        }
    }

    /**
     * The store uses this data class as its key, so equality over all three fields decides which
     * requests share a cached page.
     */
    private data class SingleCategoryTemplateListQueryParamRestful(
        val categoryId: String,
        val querySize: Int,
        val offset: Int
    )

    /**
     * Two requests that differ only in itemQuerySize are stored as separate cache entries.
     */
    private data class TemplateCategoryListQueryParamRestful(
        val categoryQuerySize: Int,
        val itemQuerySize: Int,
        val offset: Int
    )

    private fun createSingleCategoryFetcher():
        Fetcher<SingleCategoryTemplateListQueryParamRestful, DataWithLoadMoreInfo<TemplateModel>> {
        return Fetcher.of<SingleCategoryTemplateListQueryParamRestful, DataWithLoadMoreInfo<TemplateModel>> { (categoryId, querySize, offset) ->
            withContext(Dispatchers.IO) {
                fetchTemplatesPage(categoryId, querySize, offset)
            }
        }
    }

    /**
     * blockingGet blocks the calling thread, which is why every fetcher wraps these calls in
     * Dispatchers.IO.
     */
    private fun fetchCategoriesWithoutItems(itemQuerySize: Int, offset: Int): DataWithLoadMoreInfo<TemplateCategory> {
        return api.getTemplateTags(
            offset = offset,
            limit = itemQuerySize,
            countryCode = getLocale(),
            platform = "android",
            appVersion = getClientId()
        )
            .map {
                // Items with a null id are dropped, but the page info uses the raw item count. For
                // example, with a limit of 300 and 300 items of which 2 have a null id, the result
                // holds 298 categories, hasNextPage is true and endCursor is "300".
                DataWithLoadMoreInfo(
                    it.items.mapNotNull { template ->
                        template.id?.toString()?.let { categoryId ->
                            TemplateCategory(
                                name = template.name,
                                id = categoryId
                            )
                        }
                    },
                    loadMoreInfo = createPageInfo(itemQuerySize, it.items.size, offset)
                )
            }.blockingGet()
    }

    /**
     * categoryId.toInt() throws NumberFormatException when the id is not numeric.
     */
    private fun fetchTemplatesPage(categoryId: String, querySize: Int, offset: Int): DataWithLoadMoreInfo<TemplateModel> {
        var singleCategoryName = ""
        return api.getTemplateTag(
            categoryId.toInt(),
            templatesOffset = offset,
            templatesLimit = querySize,
            platform = "android",
            appVersion = getClientId()
        ).map {
            // The name is captured inside map and written onto the page after blockingGet returns.
            // The Store caches that same page object, so cached pages keep the name too.
            singleCategoryName = it.name
            // Null templates give an empty page. Its hasNextPage is false unless querySize is 0.
            DataWithLoadMoreInfo(
                it.templates?.map { template -> template.toTemplateModel() } ?: emptyList(),
                loadMoreInfo = createPageInfo(querySize, it.templates?.size ?: 0, offset)
            )
        }.blockingGet().also {
            // Keep the category name with the result
            it["name"] = singleCategoryName
        }
    }

    /**
     * Each category is wrapped with its own single-category data source, seeded with the feed's
     * first page. That first page is marked at offset 0, so 12 of 20 requested templates gives
     * hasNextPage false and endCursor "12".
     */
    private fun fetchCategoryPage(categoryQuerySize: Int, templateQuerySize: Int, offset: Int): DataWithLoadMoreInfo<SingleCategoryTemplates> {
        return api.getTemplateTagFeed(
            categoriesOffset = offset,
            categoriesLimit = categoryQuerySize,
            templatesLimit = templateQuerySize,
            countryCode = getLocale(),
            platform = getPlatform(),
            appVersion = getClientId()
        ).blockingGet().items.map { category ->
            // Wrap each category together with its first page of templates.
            SingleCategoryTemplates(category.name, category.id.toString(),
                templateList = TemplateSingleCategoryLoadMoreLiveData(
                    templateListLoader,
                    category.id.toString(),
                    20,
                    category.templates?.map { it.toTemplateModel() } ?: emptyList(),
                    createPageInfo(templateQuerySize, category.templates?.size ?: 0, 0)
                )
            )
        }.let { list ->
            val hasMoreItems = list.size == categoryQuerySize
            // Unlike createPageInfo, the cursor advances by the requested size rather than the
            // returned count. So offset 20 with size 20 gives "40" even when fewer categories came
            // back.
            DataWithLoadMoreInfo(
                list,
                LoadMoreInfo(
                    hasNextPage = hasMoreItems,
                    endCursor = (offset + categoryQuerySize).toString()
                )
            )
        }
    }

    companion object {

        /**
         * Applied as expire-after-write, so an entry lives 12 hours from when it was stored,
         * whatever its later reads.
         */
        private val cacheDuration = 12.toDuration(DurationUnit.HOURS)

        /**
         * These policies live in the companion, so every repository instance shares them. Each is
         * created when the first store using it is built.
         */
        private val templateCache by lazy {
            createPagingCache<SingleCategoryTemplateListQueryParamRestful, DataWithLoadMoreInfo<TemplateModel>>()
        }

        private val categoryCache by lazy {
            createPagingCache<TemplateCategoryListQueryParamRestful, DataWithLoadMoreInfo<SingleCategoryTemplates>>()
        }

        private val categoryWithoutItemsCache by lazy {
            createPagingCache<TemplateCategoryListQueryParamRestful, DataWithLoadMoreInfo<TemplateCategory>>()
        }

        /**
         * Each cache holds at most 50 pages.
         */
        private fun <Key : Any, Value : Any> createPagingCache(): MemoryPolicy<Key, Value> =
            MemoryPolicy.builder<Key, Value>()
                .setMaxSize(50)
                .setExpireAfterWrite(cacheDuration)
                .build()

        /**
         * A page is assumed to have a successor only when it came back full. With querySize 20 and
         * offset 40, 20 results give true and "60", while 7 give false and "47". A last page that
         * is exactly full reports true, and the following request returns an empty page.
         */
        private fun createPageInfo(querySize: Int, responseSize: Int, offset: Int) =
            LoadMoreInfo(
                hasNextPage = responseSize == querySize,
                endCursor = (offset + responseSize).toString()
            )

        /**
         * Takes the country from the app locale and falls back to the device default when there is
         * none.
         */
        private fun getLocale() = LocaleProvider.getAppLocale()?.country ?: Locale.getDefault().country
        /**
         * The app's versionName is sent as appVersion. A null versionName becomes an empty string.
         */
        private fun getClientId() = AppHolder.appContext.run {
            packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        }
        /**
         * Gives the same "android" value that the other requests pass as a literal.
         */
        private fun getPlatform() = "android"
    }
}
