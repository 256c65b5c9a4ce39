/*
 * Examines a throwable's cause chain, either testing each link against a predicate or hashing
 * class names and stack traces recursively into one fingerprint that ignores messages and one that
 * includes them.
 */
package app.util

fun Throwable.anyCauseMatches(condition: (Throwable) -> Boolean):Boolean {
    var cause = this
    while (true) {
        if (condition(cause)) return true
        cause = cause.cause ?: break
    }
    return false
}

/**
 * Hashes over this throwable and its cause chain; the first ignores the messages,
 * the second also includes them.
 */
fun Throwable.causeChainHashes():kotlin.Pair<Int, Int> {
    // Empty traces give 0, because reduce throws on an empty list.
    val stackTraceHash = if (stackTrace.isEmpty()) 0 else stackTrace
            .map { it.hashCode() }
            .reduce { acc, i -> acc.combineHash(i) }
    val currentHash = this::class.java.name.hashCode().combineHash(stackTraceHash)

    val currentHashByMessage = (message?.hashCode() ?: 0).combineHash(currentHash)
    cause?.let {
        val deepHashes = it.causeChainHashes()
        // Each level folds its own hash with the deeper result, e.g. hashes a then b give 31*a +
        // b.
        val consolidatedHash = currentHash.combineHash(deepHashes.first)
        val consolidatedHashByMessage = currentHashByMessage.combineHash(deepHashes.second)
        return Pair(consolidatedHash, consolidatedHashByMessage)
    }
    return Pair(currentHash, currentHashByMessage)
}

private fun Int.combineHash(another: Int) = 31 * this + another
