/*
 * Turns a PhotoGridCollage into an editor Collage: a blank collage of the same size gets the same
 * grid first, and only then are scraps built from its photos with the given factory and added.
 */
package torvivex

import com.garviria.renrenex.editor.menu.GalleryPhotoMenu
import com.garviria.renrenex.editor.menu.createScrapsFromPhotos
import com.garviria.renrenex.editor.util.createCollage
import com.garviria.renrenex.model.collage.Collage
import photogrid.PhotoGridCollage
import app.scrap2.CollagePhotoScrapFactory

fun PhotoGridCollage.createCollage(
    factory: CollagePhotoScrapFactory
): Collage {
    return createCollage(width, height).also {
        it.grid = grid
    }.apply {
        val scraps = createScrapsFromPhotos(photos, factory, this, null)
        GalleryPhotoMenu.addScraps(this, scraps)
    }
}
