package com.garviria.util

import app.util.applyIf

private val EMOJI_REGEX = "[\uD83C\uDF00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]".toRegex()
/**
 * Matches the selector together with the one character before it, so both are removed.
 */
private val VARIATION_SELECTOR_REGEX = ".[\uFE0F]".toRegex()

fun String?.isNotNullOrEmpty(): Boolean = this.isNullOrEmpty().not()

/**
 *  Remove emojis, and then trim the string if [trimAlso] is set
 */
fun String.removeEmojis(trimAlso: Boolean = true): String {
  // Emoji ranges are stripped first. Trimming runs last so spaces left around removed emojis are
  // dropped too.
  return this
    .replace(EMOJI_REGEX, "")
    .replace(VARIATION_SELECTOR_REGEX, "")
    .applyIf(trimAlso) { it.trim() }
}

/**
 * Removes [str] from the start and from the end of the string independently of each other.
 */
fun String.removeSurrounding(str: String) = removePrefix(str).removeSuffix(str)

/**
 * Only "" maps to null. Whitespace-only strings are returned unchanged.
 */
fun String?.nullIfEmpty(): String? {
  if (this.isNullOrEmpty()) return null
  return this
}
