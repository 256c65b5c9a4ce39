/*
 * Converts timestamps to epoch millis, rewriting every Z as +0000 for the Z pattern.
 */
package app.sync

import java.text.SimpleDateFormat

class DateParser {

    fun parseToMillis(date: String) = dateFormat.parse(date.replace("Z", "+0000")).time

    companion object {

        private var dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
    }
}
