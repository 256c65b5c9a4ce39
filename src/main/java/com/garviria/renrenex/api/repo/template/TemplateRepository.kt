/*
 * Contract for template data, with paged category groups as LiveData and the category list and
 * template projects as Singles.
 */
package com.garviria.renrenex.api.repo.template

import com.garviria.renrenex.api.model.SingleCategoryTemplates
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.model.TemplateProject
import com.garviria.util.android.livedata.LoadMoreLiveData
import io.reactivex.Single

interface TemplateRepository {
    fun categoryListLiveData(): LoadMoreLiveData<SingleCategoryTemplates>
    fun getTemplateCategories(): Single<List<TemplateCategory>>
    /**
     * dimension defaults to null so callers may leave it out.
     */
    fun getTemplateCollageProjectById(
        templateProjectId: String,
        includeStruct: Boolean,
        dimension: Int? = null
    ): Single<TemplateProject>

    /**
     * Returns the category's paged templates together with a LiveData of its name.
     */
    fun getCategoryTemplates(categoryId: String): TemplateSingleCategoryData
}
