package com.garviria.renrenex.editor.protocol

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import io.reactivex.Completable

interface PageEditingPolicy {

    /**
     * Determine if the policy applies to the page
     */
    fun isApplicable(drasaLorWidget: DrasaLorWidget): Boolean

    /**
     * Determine if the policy requires to have assets ready
     */
    fun isRequired(drasaLorWidget: DrasaLorWidget): Boolean

    /**
     * Prepare assets which the page requires. If no asset is required, then returns completed immediately.
     */
    fun prepare(drasaLorWidget: DrasaLorWidget): Completable
}
