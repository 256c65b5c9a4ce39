package com.garviria.renrenex.di

import com.garviria.renrenex.sharemenu.viewmodel.ShareMenuViewModel2
import org.koin.core.definition.Definition

/**
 * Creates ShareMenuViewModel2 instances from the purchase, collage and network state bindings.
 */
val ShareMenuViewModel2Factory: Definition<ShareMenuViewModel2> = {
    ShareMenuViewModel2(get(), get(), get())
}
