/*
 * Declares a message-less runtime exception visible only within this file.
 */
package collage.persistence

private class MigrationException : RuntimeException()
