/*
 * Tags a write-queue message as carrying an event or a flush.
 */
package analytics.plugin

enum class MessageType {
    EVENT,
    FLUSH
}
