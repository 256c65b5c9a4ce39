/*
 * Builds collages from a template project. Each page's JSON struct is parsed with the shared Gson
 * instance into a FittedCollage. The collage is then titled with the project id and given a new
 * template tag made from the page's isAdjustable and imageMedium. A page that fails to parse is
 * recorded and skipped, so the result can be shorter than pages or empty.
 */
package app.anchor

import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.FittedCollage
import com.garviria.renrenex.model.collage.TagModel
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.recordException
import com.google.gson.Gson

fun TemplateProject.Page.createCollageFromPage(parentId: String): Collage {
    return ServiceLocator.get<Gson>()
        .fromJson(this.struct, FittedCollage::class.java)
        .apply {
            title = parentId
            // Removing a template tag that came from the JSON keeps it from sitting beside the one
            // added next.
            getTag("template")?.let {
                tags.remove(it)
            }
            tags.add(
                TagModel.newTemplateTag(
                    this@createCollageFromPage.isAdjustable,
                    this@createCollageFromPage.imageMedium,
                )
            )
        }
}

fun TemplateProject.createCollagesFromProject(): List<Collage> {
    val collages = mutableListOf<Collage>()
    try {
        for (page in pages) {
            // The per-page catch records one bad page without losing the collages already built or
            // the pages after it.
            try {
                collages.add(page.createCollageFromPage(id.toString()))
            } catch (ex: Exception) {
                recordException(Exception("cannot deserialize single collage from a page in TemplateCollageProject - $id", ex))
            }
        }
    } catch (ex: Exception) {
        // Anything thrown outside a single page's conversion is recorded, and the pages collected
        // so far are still returned.
        recordException(Exception("cannot deserialize collages from template collage project", ex))
    }
    return collages
}
