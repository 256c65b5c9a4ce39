/*
 * Turns the load-more live data held by a single-category result into an Rx stream of template
 * lists, using the toObservable extension from the livedata util package.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.api.repo.template.TemplateSingleCategoryData
import com.garviria.util.android.livedata.toObservable
import io.reactivex.ObservableSource

/**
 * Mapper for converting category templates to observable
 */
internal object TemplateCategoryToObservableMapper : (TemplateSingleCategoryData) -> ObservableSource<out List<TemplateModel>> {
    override fun invoke(category: TemplateSingleCategoryData): ObservableSource<out List<TemplateModel>> {
        return category.singleCategoryLoadMoreLiveData.toObservable()
    }
}
