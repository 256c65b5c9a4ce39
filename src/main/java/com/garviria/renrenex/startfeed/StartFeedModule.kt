package com.garviria.renrenex.startfeed

import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.startfeed.fullscreenplayer.FullScreenPlayer
import com.garviria.renrenex.startfeed.repository.StartFeedRepository
import com.garviria.renrenex.startfeed.viewmodel.StartFeedViewModel
import feed.mapper.FeedRepository
import feed.mapper.FeedResponseMapper
import network.ApiClients
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The start feed's Koin definitions: each full-screen player screen gets its own player; the create
 * page's feed comes from the back end's GraphQL through one cached repository, and its list follows
 * the user's VIP state.
 */
fun startFeedModule() = module {
    viewModel { FullScreenPlayer() }
    single { FeedResponseMapper() }
    single<FeedRepository> { StartFeedRepository(get(), get(), get(ApiClients.pcRetrofit)) }
    viewModel { StartFeedViewModel(get(), get<PurchaseRepository>().isVip, get(), get()) }
}
