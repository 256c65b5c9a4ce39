/*
 * Tells DiffUtil that templates with equal ids are the same item, rebound when any data-class
 * field, including highlight, differs.
 */
package app.templates

import androidx.recyclerview.widget.DiffUtil

class TemplateDiffCallback : DiffUtil.ItemCallback<TemplateUiModel>() {
    override fun areContentsTheSame(oldItem: TemplateUiModel, newItem: TemplateUiModel): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: TemplateUiModel, newItem: TemplateUiModel): Boolean {
        return oldItem.templateModel.id == newItem.templateModel.id
    }
}
