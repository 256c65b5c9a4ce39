package com.garviria.renrenex.startfeed

import com.garviria.renrenex.startfeed.fullscreenplayer.FullScreenPlayer
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The start feed's Koin definitions: each full-screen player screen gets its own player.
 */
fun startFeedModule() = module {
    viewModel { FullScreenPlayer() }
}
