package com.garviria.renrenex.cutout.domain

/** The cutout screen's state that each manipulation binds to: [CutoutViewModel] under the binders' name. */
typealias CutoutWidget = CutoutViewModel
