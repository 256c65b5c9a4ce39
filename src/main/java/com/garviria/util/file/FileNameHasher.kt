package com.garviria.util.file

/**
 * A one-way hashing function for file names based on a string identifier.
 *
 * The same input will always produce the same output.
 */
fun interface FileNameHasher {
    /**
     * Returns a hash value of the given file name.
     *
     * No specifications on the implementation or algorithm are declared.
     * Therefore, the format of the resulting file name should be treated as an
     * opaque value by callers.
     */
    fun hash(fileName: String): String
}
