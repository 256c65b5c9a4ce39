package com.garviria.renrenex.bundle.model

import ij.c_2

class BackgroundColorInfo {
    @c_2("background_color")
    val backgroundColor = "#FFFFFF"
}
