/*
 * Implements GridAlgorithm around an Android Context and holds three fixed lists of addition SVG
 * names in mixed, two-photo and four-photo sets. The companion lists are read-only and shared by
 * all instances.
 */
package com.garviria.renrenex.repo

import android.content.Context
import com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo.GridAlgorithm

class SvgAdditionProvider constructor(private val context: Context) : GridAlgorithm {
    companion object {
        private val mixedAdditionSvgs = listOf(
            "addition_svg: 2-28",
            "addition_svg: 2-29",
            "addition_svg: 3-32",
            "addition_svg: 4-42",
            "addition_svg: 5-30"
        )
        private val twoPhotoAdditionSvgs = listOf(
            "addition_svg: 2-30",
            "addition_svg: 2-31",
            "addition_svg: 2-32",
        )
        private val fourPhotoAdditionSvgs = listOf(
            "addition_svg: 4-43",
            "addition_svg: 4-44",
            "addition_svg: 4-45",
            "addition_svg: 4-46"
        )
    }
}
