/*
 * Declares the callback a host screen implements to receive a category title.
 */
package com.garviria.renrenex.content.store.view.contentcategory

interface CategoryTitleListener {

    fun showTitle(title: String)
}
