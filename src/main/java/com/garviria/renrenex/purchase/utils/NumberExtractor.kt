/*
 * Pulls the digits and dots that lie between the first and last digit of a string.
 */
package com.garviria.renrenex.purchase.utils

import app.util.tryOrNull

// extract number string from the string
fun String.extractNumber(): String {
    val inputString = this
    val numberString =
        tryOrNull {
            // For "Price: $1,234.56/mo" this yields "1234.56". With no digits, the start index is
            // -1.
            substring(inputString.indexOfFirst { it.isDigit() }, inputString.indexOfLast { it.isDigit() } + 1)
                .filter { it.isDigit() || it == '.' }
        } ?: return ""
    return numberString
}
