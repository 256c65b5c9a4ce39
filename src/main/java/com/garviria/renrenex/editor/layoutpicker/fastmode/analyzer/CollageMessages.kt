package com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer

/**
 * Fixed pool of two-line captions, broken by a newline, that RandomMessagePicker cycles through.
 */
object CollageMessages {
    val messages =
        listOf(
            "Making\nMemories",
            "Cherish Every\nMoment",
            "Enjoy the\nLittle Things",
            "Thanks for\nthe Memories",
        )
}
