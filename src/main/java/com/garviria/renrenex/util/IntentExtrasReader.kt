package com.garviria.renrenex.util

import android.os.Bundle

/**
 * Extras handed to the editor beside its intent (the editor reads them once they are needed). A
 * freshly launched editor clears what an earlier one left behind.
 */
class IntentExtrasReader {

    private val extras = Bundle()

    fun clear() {
        extras.clear()
    }
}
