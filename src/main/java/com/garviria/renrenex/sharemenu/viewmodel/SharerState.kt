/*
 * Stages a sharer moves through; CreatingSharer carries the sharer id and ShowingAd the reason
 * that triggered the ad.
 */
package com.garviria.renrenex.sharemenu.viewmodel

sealed class SharerState {
    object Idle : SharerState()
    data class CreatingSharer(val sharerId: Int) : SharerState()
    object Ready : SharerState()
    object Sharing : SharerState()
    object Done : SharerState()
    object Failed : SharerState()
    data class ShowingAd(val showAdsTrigger: ShareCloseReason) : SharerState()
}
