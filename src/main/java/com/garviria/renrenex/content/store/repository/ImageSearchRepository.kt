package com.garviria.renrenex.content.store.repository

import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.model.TemplateProject
import com.garviria.util.android.livedata.LoadMoreLiveData
import io.reactivex.Single
import template.select.TemplateSearchQuery

/**
 * Template search comes in two forms. getTemplateLiveData is a paged LoadMoreLiveData for
 * browsing. searchTemplates is a Single holding only the first page, grouped into categories.
 */
interface ImageSearchRepository {

    /**
     * Searches projects matching [query] for the given number of photos.
     */
    fun searchPhotoBundles(query: String, numberOfPhoto: Int): Single<List<TemplateProject>>

    fun suggestPhotoKeywords(keyword: String, limit: Int): Single<List<String>>

    /**
     * Get all templates matched with [query]. We support pagination.
     **/
    fun getTemplateLiveData(query: TemplateSearchQuery): LoadMoreLiveData<TemplateModel>

    /**
     * Get first page of templates matched with [query].
     */
    fun searchTemplates(query: TemplateSearchQuery): Single<List<TemplateCategory>>
}
