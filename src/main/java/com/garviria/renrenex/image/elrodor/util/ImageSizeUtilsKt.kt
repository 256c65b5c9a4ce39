/*
 * Caps a display size by the memory currently available.
 */
package com.garviria.renrenex.image.elrodor.util

import android.app.ActivityManager
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.util.android.AppHolder

internal fun DisplaySize.limitSizeToMemory(): DisplaySize {
    val memoryInfo = ActivityManager.MemoryInfo()
    AppHolder.systemServices.getActivityManager().getMemoryInfo(memoryInfo)
    val availMem = memoryInfo.availMem
    var maxSize = 2048
    // E.g. with 10 MB free: 2048²×4 ≈ 16.8 MB is too big, 1024²×4 ≈ 4.2 MB fits, so sizes above
    // 1024 are replaced.
    while (maxSize * maxSize * 4 > availMem) {
        maxSize /= 2
    }
    return if (height > maxSize || width > maxSize) {
        DisplaySize.create(size = maxSize)
    } else {
        this
    }
}
