package com.garviria.util

import java.util.Locale

/**
 * A byte count as text for debug overlays, in the largest unit that keeps the number at 1 or more:
 * 512 gives "512 B", 1536 gives "1.5 KB", 3 * 1024 * 1024 gives "3.0 MB".
 */
fun Int.formatMemorySize(): String {
    val units = listOf("B", "KB", "MB", "GB")
    var size = toDouble()
    var unit = 0
    while (size >= 1024 && unit < units.lastIndex) {
        size /= 1024
        unit++
    }
    return if (unit == 0) "$this B" else String.format(Locale.ENGLISH, "%.1f %s", size, units[unit])
}
