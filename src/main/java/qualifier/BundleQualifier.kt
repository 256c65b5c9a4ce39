package qualifier

import org.koin.core.qualifier.named

/**
 * Names the Bundle that holds the photo picker's tab state (BundlePickerTabStore), so that state
 * lives in one shared bundle.
 */
val bundleQualifier = named("photo_picker_state_bundle")
