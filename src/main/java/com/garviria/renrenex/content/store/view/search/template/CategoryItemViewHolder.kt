/*
 * Row holder used by CategoryAdapter. It looks up the name TextView once, sets its text on each
 * bind, and owns a CompositeDisposable that the adapter clears when the row is recycled.
 */
package com.garviria.renrenex.content.store.view.search.template

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.api.model.TemplateCategory
import io.reactivex.disposables.CompositeDisposable
import resources.ViewIds

internal open class CategoryItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val categoryName: TextView = itemView.findViewById(ViewIds.categoryName)
    private val disposables = CompositeDisposable()

    fun bind(categoryItem: TemplateCategory) {
        categoryName.text = categoryItem.name
    }

    fun clearDisposables() {
        // clear disposes everything added so far but leaves the container usable for the row's
        // next binding.
        disposables.clear()
    }
}
