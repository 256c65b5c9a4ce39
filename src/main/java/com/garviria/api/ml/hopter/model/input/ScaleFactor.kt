/*
 * Lists the allowed upscale factors, each carrying its multiplier, 2 or 4.
 */
package com.garviria.api.ml.hopter.model.input

enum class ScaleFactor(val value: Int) {
    X2(2),
    X4(4);
}
