/*
 * Pairs a category's paged template LiveData with a LiveData of its name.
 */
package com.garviria.renrenex.api.repo.template

import androidx.lifecycle.LiveData
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.util.android.livedata.LoadMoreLiveData

data class TemplateSingleCategoryData(
    val singleCategoryLoadMoreLiveData: LoadMoreLiveData<TemplateModel>,
    val categoryName: LiveData<String>
)
