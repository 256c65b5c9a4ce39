/*
 * Selects whether a template list shows a related category, search results or nothing.
 */
package com.garviria.renrenex.content.template.view

enum class TemplateListMode {
  ShowRelatedCategory,
  ShowSearchResult,
  Hide
}
