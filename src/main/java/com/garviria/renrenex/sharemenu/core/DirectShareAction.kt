/*
 * A share action that reports itself disabled and asks for saved files to be logged. It marks its
 * result successful before handing preparation to the base Sharer.
 */
package com.garviria.renrenex.sharemenu.core

import android.content.Context
import com.garviria.renrenex.sharemenu.ShareSettings
import io.reactivex.Observable

class DirectShareAction(action: Int, shareSettings: ShareSettings) : Sharer(action, shareSettings) {

    override fun isEnabled(): Boolean = false

    override fun shouldLogSavedFiles(): Boolean = true

    override fun prepare(context: Context): Observable<Sharer> {
        resultOk = true
        return super.prepare(context)
    }

}
