/*
 * Sealed set of destinations: three singletons without data, plus VipPopup carrying an EntryPoint;
 * a when over it can be exhaustive.
 */
package com.garviria.renrenex.sharemenu.viewmodel

import com.garviria.renrenex.analytics.EntryPoint

sealed class ShareDestination {

    object Default : ShareDestination()

    object Reset : ShareDestination()

    object Initial : ShareDestination()

    data class VipPopup(val appLevelFrom: EntryPoint) : ShareDestination()
}
