/*
 * Builds StickerBundleRepositoryImpl by hand against a local BackendServer, using Retrofit with
 * Gson and RxJava2 adapters. The purchase repositories are proxies that answer as an unpaid user,
 * and the NetworkState always reports online. The test first fetches one page directly on a worker
 * thread, then hands the same repository to StickerBundleViewModel and waits for combinedBundles.
 * Both waits keep idling the main looper, because under Robolectric work posted there runs only
 * when the looper is idled.
 */
package com.garviria.renrenex.content.store.repository

import android.app.Application
import android.content.Context
import android.os.Looper
import android.util.LruCache
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.eltanix.StickerBundleViewModel
import app.store.CtaStatus
import app.store.StoreBundle
import bundle.BundleLoader
import com.garviria.renrenex.bundle.model.PurchasableBundle
import com.garviria.renrenex.content.store.domain.actionableFilter
import com.garviria.renrenex.purchase.iap.repository.PurchaseRepository
import com.garviria.util.file.FileManager
import connectivity.NetworkState
import debug.logging.DebugEventLogger
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubs.server.BackendServer
import java.io.File
import java.lang.reflect.Proxy
import com.garviria.renrenex.purchase.repository.PurchaseRepository as UserIapRepository

/**
 * The sticker store's list, as StickerBundleListFragment shows it: the store's paged sticker
 * bundles come from the back end's stand-in, free ones ready to download and nothing owned while
 * Play answers unpaid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StickerStoreListTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A new server starts for each test instance and is stopped in tearDown.
     */
    private val server = BackendServer.start()

    @After
    fun tearDown() = server.stop()

    /** Every member answers as an unpaid user would: no VIP, nothing bought, no store price. */
    private fun <T> unpaid(type: Class<T>): T = type.cast(
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            when (method.name) {
                "isVip", "getVip" -> MutableLiveData(false)
                "getPurchasedItems" -> MutableLiveData(emptyList<String>())
                "getPurchasedItemsChanges" -> Observable.just(emptyList<String>())
                "queryVipStatus" -> Single.just(false)
                "queryPrices" -> Single.just((args[0] as List<*>).map { "" })
                "queryPrice" -> Single.just("")
                else -> null
            }
        }
    )

    private val online = object : NetworkState {
        // Every member always reports online.
        override fun observeConnectivity(): Observable<Boolean> = Observable.just(true)
        override fun isConnected() = true
        override val connectivityLiveData: LiveData<Boolean> = MutableLiveData(true)
    }

    @Test
    fun listsTheStoreStickerBundles() {
        val retrofit = Retrofit.Builder().baseUrl(server.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        // This one instance goes to both the repository and the view model, so both see the same
        // unpaid answers.
        val userIap = unpaid(UserIapRepository::class.java)
        // contentStoreRepository never emits, and the search cache holds at most two entries.
        val repository = StickerBundleRepositoryImpl(
            context = context,
            eventLogger = DebugEventLogger(),
            recentStickerBundleManager = RecentStickerBundleManager(context, "Recent", ""),
            bundleService = StickerBundleService(
                lazy { File(context.filesDir, "bundles").apply { mkdirs() } },
                context.getSharedPreferences("store_list", Context.MODE_PRIVATE)
            ),
            purchaseRepository = unpaid(PurchaseRepository::class.java),
            contentStoreRepository = PurchasableBundleSource { Single.never<PurchasableBundle>() },
            searchBundleCache = LruCache<SearchCacheKey, List<StoreBundle>>(2),
            inAppPurchasableFilter = actionableFilter,
            bundleLoader = BundleLoader(FileManager(context)),
            userIapRepository = userIap,
            contentApiRetrofit = retrofit,
        )
        // The page the list asks for, fetched off the main thread as the list's pager does.
        val page = java.util.concurrent.Executors.newSingleThreadExecutor()
            .submit<List<StoreBundle>> { repository.getBundlePage(60, 0).data }
        // Instead of blocking on page.get(), this loop keeps idling the main looper until the
        // future is done. That lets any main-thread work the fetch waits on run on this thread,
        // which is the main looper's thread.
        while (!page.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Only ids under the sticker prefix are kept, so other bundles in the response don't
        // affect the order being checked.
        assertEquals(
            listOf("Hearts", "Sky"),
            page.get().filter { it.productId.startsWith("com.garviria.renrenex.sticker.") }.map { it.title }
        )

        val viewModel = StickerBundleViewModel(repository, online, userIap)

        // Observing makes combinedBundles active so its value gets computed. The observer stays
        // registered.
        viewModel.combinedBundles.observeForever { }
        // As the list does on resume: ask for the next page while online.
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.reloadBundles()
        // The loop ends when the list is non-empty or after 10 s. An empty list at the deadline
        // then fails the assertions below instead of hanging the test.
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.combinedBundles.value.isNullOrEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        val bundles = viewModel.combinedBundles.value.orEmpty()
        assertEquals(listOf("Hearts"), bundles.filter { it.storeBundle.productId.endsWith("hearts") }.map { it.subtitle })
        // isNotEmpty is checked first, because none { } would also pass on an empty list.
        assertTrue(bundles.isNotEmpty() && bundles.none { it.isOwned })
        // For an unpaid user, the free Hearts bundle is Free.
        assertEquals(CtaStatus.Free, bundles.first { it.storeBundle.productId.endsWith("hearts") }.ctaStatus)
        // For the same unpaid user, the Sky bundle is VipAndIap.
        assertTrue(bundles.first { it.storeBundle.productId.endsWith("sky") }.ctaStatus is CtaStatus.VipAndIap)
    }
}
