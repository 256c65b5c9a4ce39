/*
 * Groups one template category's id, VIP flag and paged template list. displayName returns
 * nameLiveData's value, or name while that value is null, and toCategoryModel builds a
 * TemplateCategory from it.
 */
package app.templates

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.util.android.livedata.LoadMoreLiveData

data class SingleCategoryUserTemplates(
    private val name: String,
    val id: String,
    val isVipUser: Boolean,
    val templateList: LoadMoreLiveData<TemplateUiModel>
) {
    private var nameLiveData: LiveData<String> = MutableLiveData()
    val displayName: String get() = nameLiveData.value ?: name

    fun toCategoryModel() = TemplateCategory(displayName, id)
}
