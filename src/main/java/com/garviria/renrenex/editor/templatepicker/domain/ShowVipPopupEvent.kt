/*
 * Carries the entry point and bundle id for a VIP popup request.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.renrenex.analytics.EntryPoint

data class ShowVipPopupEvent(val from: EntryPoint, val bundleId: String)
