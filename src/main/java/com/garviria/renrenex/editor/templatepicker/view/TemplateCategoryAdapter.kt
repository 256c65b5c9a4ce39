/*
 * Shows a vertical list in which each row is one template category, inflated from
 * TemplatePickerItemBinding and held by a TemplateViewHolder. The adapter passes its own
 * constructor arguments unchanged to every holder it creates. It binds each row to the category at
 * its position and calls unbind when a row is recycled. Row identity comes from the category id,
 * and row content from the id plus the VIP flag.
 */
package com.garviria.renrenex.editor.templatepicker.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.templates.SingleCategoryUserTemplates
import com.bumptech.glide.RequestManager
import databinding.TemplatePickerItemBinding
import io.reactivex.Completable
import io.reactivex.Observable
import template.select.TemplateClickEvent
import template.select.TemplateSelection

class TemplateCategoryAdapter(
    private val requestManager: RequestManager,
    private val lifecycleCompletable: Completable,
    private val lifeCycleOwner : LifecycleOwner,
    private val onTemplateClicked: (TemplateClickEvent) -> Unit,
    private val selectedTemplateObservable: Observable<TemplateSelection>,
    private val scrollToTemplateEventObservable: Observable<TemplateSelection>
) : ListAdapter<SingleCategoryUserTemplates, TemplateViewHolder>(DiffCallback()) {

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        val category = getItem(position)
        holder.bindCategory(category)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val binding = TemplatePickerItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // Every holder receives the same shared streams, lifecycle and click callback, so one
        // selection or scroll event reaches all rows at once.
        return TemplateViewHolder(binding, requestManager,lifecycleCompletable, lifeCycleOwner, onTemplateClicked, selectedTemplateObservable, scrollToTemplateEventObservable)
    }

    override fun onViewRecycled(holder: TemplateViewHolder) {
        // Removes the holder's LiveData observer and scroll subscription before the view is
        // reused, so the previous category cannot keep pushing its list into the recycled row.
        holder.unbind()
    }

    class DiffCallback : DiffUtil.ItemCallback<SingleCategoryUserTemplates>() {
        override fun areItemsTheSame(oldItem: SingleCategoryUserTemplates, newItem: SingleCategoryUserTemplates): Boolean {
            // Two items are treated as the same row only when their category ids match.
            return (oldItem.id == newItem.id)
        }

        override fun areContentsTheSame(oldItem: SingleCategoryUserTemplates, newItem: SingleCategoryUserTemplates): Boolean {
            // Only the id and isVipUser are compared, so a change in any other field of an
            // existing category does not count as a content change and does not rebind the row.
            return oldItem.id == newItem.id && oldItem.isVipUser == newItem.isVipUser
        }
    }
}
