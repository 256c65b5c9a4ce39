/*
 * Maps a TemplateCategoryResponse DTO onto a TemplateCategory by copying its name and id.
 */
package com.garviria.renrenex.api.model

import com.garviria.renrenex.api.model.dto.TemplateCategoryResponse

fun TemplateCategoryResponse.toTemplateCategory(): TemplateCategory =
  TemplateCategory(name, id)
