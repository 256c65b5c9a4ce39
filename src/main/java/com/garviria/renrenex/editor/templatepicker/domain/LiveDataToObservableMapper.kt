/*
 * Adapts a load-more template source into an Rx stream by calling its observeItems, so it fits
 * wherever a function yielding an ObservableSource is expected.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.util.android.livedata.LoadMoreLiveData
import io.reactivex.ObservableSource

/**
 * Mapper for converting LiveData to Observable
 */
internal object LiveDataToObservableMapper : (LoadMoreLiveData<TemplateModel>) -> ObservableSource<out List<TemplateModel>> {
    override fun invoke(liveData: LoadMoreLiveData<TemplateModel>): ObservableSource<out List<TemplateModel>> {
        // The declared out List type accepts any list subtype that observeItems emits.
        return liveData.observeItems()
    }
}
