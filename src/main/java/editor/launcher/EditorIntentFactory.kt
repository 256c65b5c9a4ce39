/*
 * Builds editor launch intents for the content store. Each call fetches an EditorProtocol from
 * ServiceLocator and passes the request to it. Stickers and background intents get the application
 * context. The project intent gets the caller's context and comes back as a Single, so it exists
 * only once that Single emits.
 */
package editor.launcher

import android.content.Context
import android.content.Intent
import com.garviria.renrenex.bundle.model.BundleItem
import collage.EditorFlow
import com.garviria.renrenex.content.store.view.ContentStoreIntents
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.model.TemplateProject
import com.garviria.util.ServiceLocator
import io.reactivex.Single

class EditorIntentFactory : ContentStoreIntents {

    override fun createStickersIntent(context: Context, items: ArrayList<BundleItem>): Intent {
        val protocol = ServiceLocator.get<EditorProtocol>()
        return protocol.stickersIntent(context.applicationContext, items)
    }

    override fun createBackgroundIntent(
        context: Context,
        bundleId: String?,
        url: String?
    ): Intent {
        // A null bundleId falls back to a fixed default background bundle id, while a null url is
        // passed on unchanged.
        val quiltBundleId = bundleId ?: "com.garviria.renrenex.background.starterbgpattern"
        val protocol = ServiceLocator.get<EditorProtocol>()
        return protocol.backgroundIntent(
            context.applicationContext,
            quiltBundleId,
            url
        )
    }

    override fun createProjectIntent(context: Context, project: TemplateProject): Single<Intent> {
        val protocol = ServiceLocator.get<EditorProtocol>()
        // Tags the request with the TEMPLATE flow label.
        return protocol.projectIntent(context, project, EditorFlow.TEMPLATE.label)
    }
}
