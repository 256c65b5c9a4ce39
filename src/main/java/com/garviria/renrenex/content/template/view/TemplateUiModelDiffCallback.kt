/*
 * Tells DiffUtil that two models are the same item when their templateModel ids match, and that
 * the contents are unchanged only when the whole models are equal.
 */
package com.garviria.renrenex.content.template.view

import androidx.recyclerview.widget.DiffUtil
import app.templates.TemplateUiModel

class TemplateUiModelDiffCallback : DiffUtil.ItemCallback<TemplateUiModel>() {
    override fun areContentsTheSame(oldItem: TemplateUiModel, newItem: TemplateUiModel): Boolean = oldItem == newItem

    override fun areItemsTheSame(
        oldItem: TemplateUiModel,
        newItem: TemplateUiModel
    ): Boolean = oldItem.templateModel.id == newItem.templateModel.id
}
