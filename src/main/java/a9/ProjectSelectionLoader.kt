/*
 * Fetches the selected template's collage project, builds its collages, and emits only the first
 * one paired with the selection, or completes empty when the project yields no collages.
 */
package a9

import com.garviria.renrenex.api.repo.template.TemplateRepository
import template.select.TemplateCollageItem
import template.select.TemplateSelection
import io.reactivex.Maybe
import app.anchor.createCollagesFromProject

fun TemplateRepository.loadFirstCollage(selection: TemplateSelection): Maybe<TemplateCollageItem> =
    this.getTemplateCollageProjectById(selection.templateId, true, null)
        .flatMapMaybe { project ->
            project.createCollagesFromProject().firstOrNull()?.let { collage ->
                Maybe.just(TemplateCollageItem(selection, collage))
            } ?: Maybe.empty()
        }
