package com.garviria.renrenex.home

import account.AccountStateCallback
import account.AccountStateController
import accountsetup.AccountSetupRepository
import accountsetup.AccountSetupRepositoryImpl
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.requests.ContextRequestHandler
import app.requests.FacebookAccount
import com.garviria.renrenex.activities.ActivityNavigator
import com.garviria.renrenex.auth.AccountAuthManager
import com.garviria.renrenex.auth.AccountServiceImpl
import com.garviria.renrenex.analytics.EventSender
import com.garviria.renrenex.PCInAppReviewManager
import com.garviria.renrenex.navmenu.NavMenuController
import com.garviria.renrenex.navmenu.NavMenuViewModel
import com.google.android.play.core.review.ReviewManagerFactory
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.dsl.module
import network.ApiClients

/**
 * The home hub's and the menu's own definitions: the in-app review manager, the menu's view model,
 * and the account-setup prompt's view model with its repository (on the pc back end).
 */
object HomeModule {
    val definitions = module {
        single { PCInAppReviewManager(androidContext(), ReviewManagerFactory.create(androidContext())) }
        viewModelOf(::NavMenuViewModel)
        single<AccountSetupRepository> { AccountSetupRepositoryImpl(androidContext(), get(ApiClients.pcRetrofit)) }
        viewModelOf(::AccountSetupViewModel)
        viewModelOf(::CollageListViewModel)
        single { EventSender(get()) }
        factory { (fragment: Fragment) -> HomeNavigator(fragment, get()) }
        // The menu's account items: the screens they open, and the Facebook account they connect.
        single<AccountStateCallback> { ActivityNavigator() }
        single<FacebookAccount> { AccountAuthManager() }
        // The pc account behind the menu's sign-in item, and the menu's account state, which the
        // menu screen, its pages and its controller share.
        single<ContextRequestHandler> { AccountServiceImpl() }
        single { AccountStateController(androidContext(), get(), get(), get()) }
        factory { (activity: FragmentActivity) -> NavMenuController(activity, get(), get(), get(), get(), get()) }
    }
}
