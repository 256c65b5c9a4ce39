/*
 * Koin definition building a PicApiHelper, which RepoModule binds as a singleton.
 */
package com.garviria.renrenex.di

import org.koin.core.definition.Definition
import com.garviria.renrenex.util.network.PicApiHelper

val PicApiHelperFactory: Definition<PicApiHelper> = {
    PicApiHelper()
}
