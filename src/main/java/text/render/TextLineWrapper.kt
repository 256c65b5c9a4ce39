package text.render

import android.graphics.Paint
import android.icu.text.BreakIterator
import kotlin.ranges.coerceAtLeast

object TextLineWrapper {

    /**
     * BreakIterator is not thread safe.
     * TODO: The variable needs to be handled for multiple thread access.
     */
    private val boundaryIterator = BreakIterator.getCharacterInstance()

    /**
     * Word wrap user input text to multiple lines. There are 2 situations for word wrapping:
     *
     * 1. Automatic word wrapping:
     *
     *  "In typography, word wrap (or line wrap, or wrapping) is the feature of many text editors,
     *  word processors, and web browsers by which text continues on a new line as needed,
     *  within the constraints of the bounding box. This avoids the need to break lines at the
     *  desired line length manually. Word wrapping allows the text to be displayed and edited
     *  optimally without regard to arbitrary line breaks imposed by the size of the viewport." -
     *  Wikipedia
     *
     *  2. Breaking at white-spaces:
     *
     *  "In writing and printed media, a line break (also known as a carriage return, line ending,
     *  and newline) is the termination of a previous line and the beginning of a new line." -
     *  Wikipedia
     *
     */
    private fun wrapLine(userInputLine: String, width: Float, paint: Paint): MutableList<String> {
        val lines = mutableListOf<String>()
        var start = 0
        while (start < userInputLine.length) {
            val remained = userInputLine.substring(start)
            // Takes at least one character cluster so the loop advances even when the width fits
            // nothing.
            var end = paint.breakText(remained, true, width, null)
                    .coerceAtLeast(nextBoundary(remained)) + start
            if (end >= userInputLine.length) {
                end = userInputLine.length
            } else {
                // Break right after the last white-space inside the line, if there is one.
                val spaceIndex = userInputLine.lastIndexOf(" ", end)
                // A space at start is skipped so no empty line is produced. The space stays at the
                // end of the broken line.
                if (spaceIndex in (start + 1) until end) {
                    end = spaceIndex + 1
                }
            }
            lines.add(userInputLine.substring(start, end))
            start = end
        }
        return lines
    }

    /**
     * Returns the end index of the first character in [str].
     */
    private fun nextBoundary(str: String): Int {
        // Only called with non-empty remaining text.
        boundaryIterator.setText(str)
        return boundaryIterator.next()
    }

    /**
     * Look for multiple '\n's and remove them from the edges of the string.
     * @param text: the string whose line separators will be trimmed.
     * @return A new string with the leading and trailing line separators removed.
     */
    private fun trimLineSeparators(text: String): String =
            text.run {
                // Compares one character at a time, so only a single-character separator is
                // trimmed. A string made only of separators becomes empty.
                val trailStartIndex = (length - 1 downTo 0)
                        .find { substring(it, it + 1) != System.lineSeparator() }
                        ?.plus(1)
                        ?: 0
                val leadEndIndex = (0 until trailStartIndex)
                        .find { substring(it, it + 1) != System.lineSeparator() }
                        ?: trailStartIndex
                substring(leadEndIndex, trailStartIndex)
            }

    /**
     * Wraps [text] into lines that fit in [width]; empty lines are kept as line separators.
     */
    fun wrap(text: String, width: Float, paint: Paint) =
            mutableListOf<String>().apply {
                val trimmedSpacing = TextLineWrapper.trimLineSeparators(text)

                for (line in trimmedSpacing.split(System.lineSeparator())) {
                    // foreach line of text between the line separators
                    addAll(TextLineWrapper.wrapLine(line, width, paint))
                    // Empty input also reaches here: "" splits into one empty line, so wrap
                    // returns a single separator entry rather than an empty list.
                    if (line.equals("", ignoreCase = true)) {
                        // an empty line wraps to nothing, so keep it as a blank line.
                        add(System.lineSeparator())
                    }
                }
            }
}
