package com.garviria.renrenex.editor.protocol

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import io.reactivex.Completable

interface PageEditingPolicy {

    /**
     * Determine if the page (or any stored page) has changes to save
     */
    fun hasChanges(drasaLorWidget: DrasaLorWidget): Boolean

    /**
     * Store the page with its history and persist the pages.
     */
    fun addPage(drasaLorWidget: DrasaLorWidget): Completable

    /**
     * Determine if the page may be dropped, i.e. it and every stored page are empty
     */
    fun canRemovePage(drasaLorWidget: DrasaLorWidget): Boolean
}
