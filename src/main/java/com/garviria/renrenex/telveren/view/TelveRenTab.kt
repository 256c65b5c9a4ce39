/*
 * Lists the pages in declaration order, DEVICE then CLOUD. The pager maps position to constant by
 * that order, and each call returns a new fragment.
 */
package com.garviria.renrenex.telveren.view

import androidx.fragment.app.Fragment

enum class TelveRenTab {
    DEVICE {
        override fun createFragment(): Fragment {
            return TelveRenDeviceFragment()
        }
    },
    CLOUD {
        override fun createFragment(): Fragment {
            return TelveRenFragment()
        }
    };

    abstract fun createFragment(): Fragment
}
