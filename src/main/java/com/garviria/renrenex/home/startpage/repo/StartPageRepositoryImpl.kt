/*
 * Reads the super-category and sub-category lists from bundled JSON assets into LiveData fields as
 * soon as it is constructed. Each list is parsed with Gson inside a Completable started through
 * subscribeIoCompletable, and the result is handed over with postValue, which may be called off
 * the main thread. The two loads run independently, so either field may be filled first.
 */
package com.garviria.renrenex.home.startpage.repo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.util.rxutil.subscribeIoCompletable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import java.io.InputStreamReader
import template.category.SubTemplateCategory
import template.category.SuperTemplateCategory
import startpage.StartPageRepository

class StartPageRepositoryImpl(
    private val context: Context,
    private val templateRepository: TemplateRepository
) : StartPageRepository {

    private val gson = Gson()

    private val superCategories = MutableLiveData<List<SuperTemplateCategory>>()
    private val categories = MutableLiveData<List<SubTemplateCategory>>()

    init {
        // Both category lists are read from bundled assets in the background
        Completable.fromCallable { loadSuperCategories() }
            .subscribeIoCompletable()
            .subscribe()
        Completable.fromCallable { loadCategories() }
            .subscribeIoCompletable()
            .subscribe()
    }

    private fun loadSuperCategories() {
        superCategories.postValue(
            InputStreamReader(context.assets.open("template_first/super_categories.json"))
                .use {
                    // The anonymous TypeToken subclass keeps the List element type, which a plain
                    // class literal would lose to erasure.
                    gson.fromJson<List<SuperTemplateCategory>>(
                        it,
                        object : TypeToken<List<SuperTemplateCategory>>() {}.type
                    )
                }
                ?: emptyList()
        )
    }

    private fun loadCategories() {
        categories.postValue(
            InputStreamReader(context.assets.open("template_first/categories.json"))
                .use {
                    // Same parsing as the super categories, but for SubTemplateCategory elements
                    // read from categories.json.
                    gson.fromJson<List<SubTemplateCategory>>(
                        it,
                        object : TypeToken<List<SubTemplateCategory>>() {}.type
                    )
                }
                ?: emptyList()
        )
    }
}
