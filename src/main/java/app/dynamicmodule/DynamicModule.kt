package app.dynamicmodule

/**
 * Defines the modules that can be dynamically loaded into the app.
 *
 * Each enum value represents a feature module,
 * allowing for on-demand loading.
 *
 * @property moduleFqClassName The full class name of the module provider.
 * @property featureModuleName The feature module identifier for dynamic install.
 */
enum class DynamicModule(
    val moduleFqClassName: String,
    val featureModuleName: String,
) {
    /**
     * Loaded by reflection: the class needs a no-arg constructor and provideKoinModule() returning
     * a Koin Module.
     */
    ImageLabeling(
        moduleFqClassName = "com.garviria.renrenex.imageanalyzer.ImageLabelModuleProvider",
        featureModuleName = "lib_image_labeling",
    );

    /** The function name used to initialize the Koin module. */
    val initFunctionName: String
        get() = "provideKoinModule"
}
