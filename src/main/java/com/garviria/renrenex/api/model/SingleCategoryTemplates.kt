/*
 * Pairs a category's name and id with a LoadMoreLiveData list of that category's templates.
 */
package com.garviria.renrenex.api.model

import com.garviria.util.android.livedata.LoadMoreLiveData

data class SingleCategoryTemplates(
  val name: String,
  val id: String,
  val templateList: LoadMoreLiveData<TemplateModel>
)
