/*
 * Implements FastModeRepository on top of FastModeApi: it requests one page with the default
 * paging, maps the response through the stateless TemplateMapper, and hands the resulting Single
 * to subscribeIoSingle.
 */
package com.garviria.renrenex.api.repo.fastmode

import com.garviria.renrenex.api.model.dto.RestfulListResponse
import com.garviria.renrenex.model.FastModeTemplateCollage
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Single
import retrofit2.Retrofit

class RetrofitFastModeRepository(retrofit: Retrofit) : FastModeRepository {

    /**
     * Retrofit builds the FastModeApi implementation once, when this repository is created.
     */
    private val api = retrofit.create(FastModeApi::class.java)

    override fun loadTemplates(
        suitablePhotosCount: Int
    ): Single<List<Pair<Collage, String>>> =
        api.requestTemplate(suitablePhotosCount)
            .map { TemplateMapper(it) }
            .subscribeIoSingle()


    private object TemplateMapper : (RestfulListResponse<FastModeTemplateCollage>) -> List<Pair<Collage, String>> {

        override fun invoke(response: RestfulListResponse<FastModeTemplateCollage>): List<Pair<Collage, String>> {
            return buildList {
                // Templates without pages are dropped, so the result can be shorter than items,
                // and only each template's first page is used.
                response.items.forEach { fastModeTemplate ->
                    fastModeTemplate.pages.firstOrNull()?.let { page ->
                        val imageUrl = fastModeTemplate.imageMedium
                        // apply changes the page's collage object itself, titling it with the
                        // template id as text, e.g. id 42 gives "42".
                        val collage = page.collage.apply {
                            title = fastModeTemplate.id.toString()
                        } as Collage
                        add(collage to imageUrl)
                    }
                }
            }
        }
    }
}
