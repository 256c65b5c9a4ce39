package com.garviria.renrenex.imageanalyzer

import com.garviria.util.debug.recordException
import app.dynamicmodule.DynamicModule
import app.dynamicmodule.DynamicModuleHelper
import org.koin.core.parameter.emptyParametersHolder
import org.koin.java.KoinJavaComponent
import network.ApiClients

/**
 * Proxy implementation of ImageLabelDetector that handles on-demand loading
 * of the image labeling dynamic module.
 *
 * This proxy:
 * - Returns fallback UnlabeledResult when module is not available
 * - Loads real implementation when module becomes available
 * - Uses lazy initialization to create the real detector on first use
 */
class ImageLabelHelperProxy(
    private val dynamicModuleHelper: DynamicModuleHelper,
) : ImageLabelDetector {

    /**
     * Null means either not yet created or the module was unavailable on the last attempt.
     */
    private var delegate: ImageLabelDetector? = null

    /**
     * Gets or creates the real detector implementation from the dynamic module.
     * Returns null if the module is not available.
     *
     * @return ImageLabelDetector instance, or null if module unavailable
     */
    private fun getOrCreateDelegate(): ImageLabelDetector? {
        // A null result is not cached, so a module that becomes available later is picked up on
        // the next call.
        if (delegate == null) {
            delegate = createDelegate()
        }
        return delegate
    }

    /**
     * Creates the real detector through Koin.
     * Returns null if the module is not available.
     *
     * @return ImageLabelDetector instance, or null if module unavailable
     */
    private fun createDelegate(): ImageLabelDetector? {
        return try {
            if (dynamicModuleHelper.isModuleInstalled(DynamicModule.ImageLabeling)) {
                // Looked up under the Firebase qualifier, not the proxy qualifier this class is
                // registered with.
                KoinJavaComponent.get<ImageLabelDetector>(
                    ImageLabelDetector::class.java,
                    ApiClients.imageLabelingFirebase,
                    { emptyParametersHolder() }
                )
            } else {
                null
            }
        } catch (e: Exception) {
            // Lookup failures are recorded and then handled the same as an unavailable module.
            recordException(e)
            null
        }
    }

    override fun isAvailable(): Boolean {
        // False whenever no delegate can be created.
        return getOrCreateDelegate()?.isAvailable() ?: false
    }

    override suspend fun detectLabel(imageUrl: String): AnalysisResult {
        val helper = getOrCreateDelegate()
        return if (helper == null) {
            // Module not available - return fallback UnlabeledResult
            AnalysisResult.UnlabeledResult(imageUrl)
        } else {
            helper.detectLabel(imageUrl) ?: AnalysisResult.UnlabeledResult(imageUrl)
        }
    }
}
