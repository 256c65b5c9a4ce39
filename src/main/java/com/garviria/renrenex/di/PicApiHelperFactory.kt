package com.garviria.renrenex.di

import com.garviria.renrenex.util.network.PicApiHelper

/**
 * PicApiHelper takes nothing from the container; RepoModule registers it as a singleton.
 */
val PicApiHelperFactory: cp.a_2.(zo.a_2) -> PicApiHelper = {
    PicApiHelper()
}
