package com.garviria.typeface.source

import fonts.PcFontPairing

/** A top and bottom font shown together: the font sources name [PcFontPairing] so. */
typealias FontPairing = PcFontPairing
