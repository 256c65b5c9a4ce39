package threadutil

/**
 * A short tag telling threads apart in log lines: the last four hex digits of the thread's
 * identity hash.
 */
fun Thread.shortHash(): String = Integer.toHexString(System.identityHashCode(this)).takeLast(4)
